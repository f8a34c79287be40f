package com.bravolor.mainmodel;

import android.app.Application;

/**
 * The application. Keeps whether a rewarded ad is ready.
 */
public class MyApplication extends Application {
    private static boolean ready;

    public static void setReady(boolean value) {
        ready = value;
    }
}
