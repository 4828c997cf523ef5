package com.m123.chat.android.library.activity;

import android.content.Context;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

public class a {

    /** Shows the string resource, read as HTML, in the view. */
    public static void a(Context context, int resId, int flags, TextView textView) {
        textView.setText(HtmlCompat.fromHtml(context.getString(resId), flags));
    }
}
