/*
 * Copies one of the user's dating codes into a Firebase Analytics user property. For example, a
 * sex of 1 sets user_dating_gender to "1". Any other name sets nothing.
 */
package com.m123.chat.android.library.utils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.bean.User;

public class AnalyticsUtils {

    /** Sets the user property of that name from the user's dating choice. */
    public static void updateUserAccountProperty(FirebaseAnalytics analytics, User user, String name) {
        if ("user_dating_gender".equals(name)) {
            analytics.setUserProperty(name, String.valueOf(user.getDatingInformations().getSex()));
        } else if ("user_dating_type".equals(name)) {
            analytics.setUserProperty(name, String.valueOf(user.getDatingInformations().getType()));
        }
    }
}
