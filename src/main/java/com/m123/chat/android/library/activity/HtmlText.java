/*
 * Loads a string resource, parses it as HTML with the given HtmlCompat flags, and puts the styled
 * result into the TextView.
 */
package com.m123.chat.android.library.activity;

import android.content.Context;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class HtmlText {

    /** Shows the string resource, read as HTML, in the view. */
    public static void setText(Context context, int resId, int flags, TextView textView) {
        textView.setText(HtmlCompat.fromHtml(context.getString(resId), flags));
    }
}
