/*
 * Builds MenuActivity through create, start and resume, and waits for the sign-in to fill the
 * profile text. It then prints the title and each child of the profile's parent, with buttons in
 * brackets. Every child is cast to TextView, so all of that layout's children must be text views
 * or buttons.
 */
package com.m123.chat.android.library;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m123.chat.android.library.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not one of the tests): launches MenuActivity under Robolectric, through the
 * manifest's ChatApplication, against the chat server's stand-in already running on the port of
 * server_url, and prints what the screen shows. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView profile = activity.findViewById(R.id.menu_profile);
        // The text stays empty until the worker thread's sign-in succeeds and its UI update runs.
        Host.waitFor(() -> profile.length() > 0);
        LinearLayout screen = (LinearLayout) profile.getParent();
        System.out.println("==== " + activity.getTitle());
        for (int i = 0; i < screen.getChildCount(); i++) {
            TextView view = (TextView) screen.getChildAt(i);
            System.out.println(view instanceof Button ? "[ " + view.getText() + " ]" : view.getText());
        }
    }
}
