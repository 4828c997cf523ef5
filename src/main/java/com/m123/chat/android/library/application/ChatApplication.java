/*
 * Holds the application-wide Manager, built once in onCreate from the application itself so that
 * it outlives activities. getInstance and getContext are usable only after that onCreate has run.
 */
package com.m123.chat.android.library.application;

import android.app.Application;
import android.content.Context;

import com.m123.chat.android.library.business.Manager;

/**
 * The application: it creates the one Manager.
 */
public class ChatApplication extends Application {

    private static ChatApplication instance;

    private Manager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        manager = new Manager(this);
    }

    public static ChatApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public Manager getManager() {
        return manager;
    }
}
