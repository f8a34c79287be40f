/*
 * Resolves AppUnit objects from the Manager's list, by uid or by package id, with a linear scan
 * that returns the first match. The active unit's uid and the default unit's uid are stored in the
 * default preferences. The active unit is also cached in a static field: setActiveAppUnit and init
 * clear that cache, so the next getActiveAppUnit reads the stored uid again. init switches units
 * in a fixed order. It clears the cached ResourceLookup and active unit, stores the new active
 * uid, refreshes the database name and clears the Settings cache.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.PreferenceStore;
import com.bravolor.mainmodel.helper.ResourceLookup;
import com.bravolor.mainmodel.helper.Settings;

public class DictionaryConfiguration {

    private  static ResourceLookup bravolorResource;

    /**
     * A null or blank uid returns null without scanning; no match also gives null.
     */
    public static AppUnit getAppUnit(String uid, Context context) {
        if( uid == null || uid.trim().isEmpty() )
            return null;

        for (final AppUnit appUnit : Manager.getInstance(context).getAppUnitObjects()) {

            if( !appUnit.getUid().equals(uid) )
                continue;

            return appUnit;
        }

        return null;
    }

    // if no stored default matches, an empty app unit is returned
    public static AppUnit getDefaultAppUnit(Context context) {
        // The default is "" when nothing was stored, which leads to the empty app unit below.
        String uid = PreferenceStore.getDefaultPreferences(context).getString("default_app_unit", "");

        if( uid == null || uid.trim().isEmpty() )
            return new AppUnit("");

        for (final AppUnit appUnit : Manager.getInstance(context).getAppUnitObjects()) {

            if( !appUnit.getUid().equals(uid) )
                continue;

            return appUnit;
        }

        return new AppUnit("");
    }

    public static AppUnit getActiveAppUnit(Context context) {

        // A cached unit is returned without rechecking preferences, so a changed preference is
        // only seen after setActiveAppUnit or init.
        if( activeAppUnit != null )
            return activeAppUnit;

        String uid = PreferenceStore.getDefaultPreferences(context).getString("active_app_unit", "");

        // A missing uid, or one matching no unit, returns null and caches nothing, so the next
        // call scans again.
        if( uid == null || uid.trim().isEmpty() )
            return null;

        for (final AppUnit appUnit : Manager.getInstance(context).getAppUnitObjects()) {

            if( !appUnit.getUid().equals(uid) )
                continue;

            activeAppUnit = appUnit;
            return appUnit;
        }




        return null;
    }

    public static void setActiveAppUnit(Context context, AppUnit appUnit)
    {
        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(context).edit();
        // appUnit must not be null, since its uid is read directly.
        editor = editor.putString("active_app_unit",appUnit.getUid());
        editor.apply();
        // Clearing the cache makes the next getActiveAppUnit resolve the newly stored uid.
        activeAppUnit = null;
    }

    /**
     * Same scan as getAppUnit but matched on package id; a blank id or no match gives null.
     */
    public static AppUnit findAppUnitByPackageId(String pid, Context context) {
        if( pid == null || pid.trim().isEmpty() )
            return null;

        for (final AppUnit appUnit : Manager.getInstance(context).getAppUnitObjects()) {

            if( !appUnit.getPackageId().equals(pid) )
                continue;

            return appUnit;
        }


        return null;
    }

    /**
     * Static cache of the resolved active unit, shared by every caller in the process.
     */
    private static AppUnit activeAppUnit;




    /**
     * The default uid is not cached, so getDefaultAppUnit always scans the current list.
     */
    public static void setDefaultAppUnit(Context context, AppUnit appUnit)
    {
        SharedPreferences.Editor editor = PreferenceStore.getDefaultPreferences(context).edit();
        editor = editor.putString("default_app_unit",appUnit.getUid());
        editor.apply();
    }

    public static void init(Context context, AppUnit appUnit) {
        // Dropping the lookup makes the next getResource build a fresh ResourceLookup for the new
        // unit.
        bravolorResource = null;
        activeAppUnit = null;


        setActiveAppUnit(context, appUnit);


        DictionaryDatabase.refreshDatabaseName(context);

        Settings.clearCache();
    }

    /**
     * Creates the lookup on the first call after start or after init, then returns the same
     * instance.
     */
    public static ResourceLookup getResource() {

        if( bravolorResource == null)
            bravolorResource = new ResourceLookup();

        return bravolorResource;
    }
}
