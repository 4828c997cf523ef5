/*
 * A lazy singleton. getInstance is synchronized, so two threads calling it at once still share one
 * instance, and the context argument is not stored.
 */
package com.m123.chat.android.library.view;

import android.content.Context;

/**
 * Loads the users' pictures; one instance for the application.
 */
public class PictureLoader {

    private static PictureLoader instance;

    private PictureLoader() {
    }

    public static synchronized PictureLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PictureLoader();
        }
        return instance;
    }
}
