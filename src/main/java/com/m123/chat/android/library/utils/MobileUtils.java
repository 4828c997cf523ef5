/*
 * Reads the default locale at each call, so a locale change is picked up.
 */
package com.m123.chat.android.library.utils;

import java.util.Locale;

public class MobileUtils {

    /** The default locale's language, such as "en" or "fr". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
