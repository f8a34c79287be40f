/*
 * Each getter ends in one of two lookups: the androidx default preferences file, or a private file
 * opened by name. The no-argument getPreferences and the state and export getters only choose
 * which of these files to return.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's SharedPreferences files: the default one (settings screen), named ones, the UI state and the export counter.
 */
public class PreferenceStore {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * MODE_PRIVATE keeps the file to this app, and the same name opens the same file on every
     * call.
     */
    public static SharedPreferences getPreferences(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPreferences(context);
    }

    public static SharedPreferences getStatePreferences(Context context) {
        return getPreferences("state_preferences", context);
    }

    public static SharedPreferences getExportPreferences(Context context) {
        return getPreferences("export_preferences", context);
    }
}
