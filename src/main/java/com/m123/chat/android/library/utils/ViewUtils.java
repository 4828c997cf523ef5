/*
 * Small static view helpers: one shared light sans-serif typeface applied to a list of text views,
 * a progress bar shown or removed, and a short toast.
 */
package com.m123.chat.android.library.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ViewUtils {

    /** Gives the views the app's typeface. */
    public static void updateTypeFace(ArrayList<TextView> textViews) {
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        for (TextView textView : textViews) {
            textView.setTypeface(typeface);
        }
    }

    public static void activeProgressBar(ProgressBar progressBar, boolean active) {
        // Uses GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /** Shows a confirmation when the activity is there. */
    public static void customPositiveAlert(Activity activity, String message) {
        // A null activity shows nothing instead of throwing.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
