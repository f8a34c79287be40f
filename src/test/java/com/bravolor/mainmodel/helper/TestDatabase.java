/*
 * Test helper that resets the app's static singletons and opens the dictionary database, waiting
 * until it is ready. Tests call open() in setup and resetStatics() in teardown, because the
 * statics outlive a single test in the same process. open() calls resetStatics() itself, so a test
 * class without a teardown still starts fresh.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** For tests: fresh singletons and the sample dictionary copied as on the app's first start. */
public final class TestDatabase {

    public static void resetStatics() {
        // Closes the old instance before dropping the reference, so the next getInstance builds a
        // new one.
        if (DictionaryDatabase.instance != null) DictionaryDatabase.instance.close();
        DictionaryDatabase.instance = null;
        DictionaryDatabase.isCopying = false;
        DictionaryDatabase.activeDatabaseName = DictionaryDatabase.defaultDatabaseName;
        Settings.clearCache();
        FilterManager.clearFilters();
        FilterManager.setMode(FilterManager.FilterMode.AUTO);
        // Clearing the registry too leaves no filter state from an earlier test.
        FilterManager.FilterRegistry.registeredFilters = null;
    }

    /** Resets the statics, opens the database (copying the asset if absent) and waits until it is ready. */
    public static DictionaryDatabase open(Context context) throws InterruptedException {
        // The listener records events as strings. The wait below looks only for "finished" and
        // "opened".
        List<String> events = new ArrayList<>();
        resetStatics();
        DictionaryDatabase database = DictionaryDatabase.getInstance(context, new DictionaryDatabase.DatabaseListener() {
            public void onCopyStarted(long total, int portion) { events.add("started " + total); }
            public void onStatusText(String str) { }
            public void onCopyProgress(long progressPercent, long position) { events.add("progress " + progressPercent); }
            public void onCopyFinished() { events.add("finished"); }
            public void onDatabaseOpened() { events.add("opened"); }
            public void onError(int exitCode) { events.add("error " + exitCode); }
        });
        // Up to 500 rounds of idling and a 10 ms sleep, stopping as soon as the copy finishes or
        // the database opens. If neither happens, the instance is returned anyway.
        for (int i = 0; i < 500 && !events.contains("finished") && !events.contains("opened"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return database;
    }
}
