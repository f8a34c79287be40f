/*
 * Stores per-package state in one private preferences file. Each package id has two keys: a
 * boolean install flag, and a pin timestamp in seconds, where a missing key reads as 0, meaning
 * not pinned. isDatabaseFileAvailable checks whether the app database "<pid>.db" exists.
 * isInstalledAndAvailable requires both the flag and that file, so a flag left set after the file
 * is removed reads as false.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUnitUtils {
    private static final String SHARED_PREFERENCES = "dictionary_manager_preferences_v3";

    public static void updatePinStatus(String pid, Context context) {
        // Toggles the pin: a stored timestamp of 0 means unpinned, so the package is pinned now;
        // any other value removes the pin.
        setPinned(pid, getPinnedTimeStamp(pid, context) == 0, context);
    }

    public static void setInstalled(String pid, boolean status, Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor sharedPreferences_editor = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();
        sharedPreferences_editor.putBoolean("app_unit_install_status_" + pid, status);

        sharedPreferences_editor.apply();
    }

    public static void setPinned(String pid, boolean status, Context context) {
        SharedPreferences.Editor sharedPreferences_editor = context.getSharedPreferences(SHARED_PREFERENCES, 0).edit();

        if( status )
            sharedPreferences_editor.putInt("app_unit_pin_timestamp_" + pid, (int) (System.currentTimeMillis() / 1000L));
        else
            sharedPreferences_editor.remove("app_unit_pin_timestamp_" + pid);

        // apply writes asynchronously, but reads in this process see the new value immediately.
        sharedPreferences_editor.apply();
    }

    public  static int getPinnedTimeStamp(String pid, Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, 0).getInt("app_unit_pin_timestamp_" + pid, 0);
    }

    public static boolean isDatabaseFileAvailable(String pid, Context context) {
        // A null context yields false instead of a lookup.
        return context != null && context.getDatabasePath(pid + ".db").exists();
    }

    public static boolean isInstalled(String pid, Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES, 0).getBoolean("app_unit_install_status_" + pid, false);
    }

    public static boolean isInstalledAndAvailable(String pid, Context context) {
        return isInstalled(pid, context) && isDatabaseFileAvailable(pid, context);
    }

}
