package com.bravolor.mainmodel;

import android.app.Application;

/**
 * The application: holds whether the app-open/rewarded ad is ready to be shown.
 */
public class MyApplication extends Application {
    private static boolean ready;

    public static void setReady(boolean value) {
        ready = value;
    }

}
