/*
 * Tests the settings screen against a database from `TestDatabase.open`: the default tab and night
 * mode take effect in the main activity, a file backup restores favorites and notes, a backup
 * whose "name" is another package is refused, and a restore works from a folder given by the
 * "dropbox.dir" property. Backup and restore finish their work later than the click that starts
 * them, so assertions poll through `waitFor`. The other helpers click preferences, pick rows in
 * list dialogs and search the whole window for a text. `setUp` mounts external storage, the folder
 * where the backup files are written and picked.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import app.backup.Entry;
import app.res.StringIds;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.dropbox.core.android.AuthActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private DictionaryDatabase db;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    /** Asserts the last check: a second read could meet the database that a restore is closing. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks once before waiting, then runs at most 500 rounds of idling and a 10 ms sleep,
        // about five seconds, before failing.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    @Before
    public void setUp() throws InterruptedException {
        db = TestDatabase.open(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        System.clearProperty("dropbox.dir");
        TestDatabase.resetStatics();
    }

    private int id(String title) {
        return db.getItemByTitle(title, false, false).id;
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        // The position also serves as the row id, and no view is passed.
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private void click(String key) {
        activity.settingsFragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Restore from a file: the restore entry, "from a file", the file in the picker. */
    private void restoreFile(File file) {
        click(activity.getString(StringIds.keyRestore));
        clickItem(latestDialog(), 0);
        ShadowLooper.idleMainLooper();
        AlertDialog picker = latestDialog();
        // Rows are matched by file name; if none matches, nothing is clicked and the later waits
        // fail.
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            if (file.getName().equals(picker.getListView().getItemAtPosition(i))) {
                clickItem(picker, i);
            }
        }
    }

    private static boolean shows(View view, String text) {
        // `contentEquals` compares against any CharSequence, so styled text also matches; children
        // are searched depth first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void writeBackup(File file, String name) throws Exception {
        // The exported data gets its "name" overwritten, so a test can choose which package the
        // backup claims to come from; the file is gzipped UTF-8 JSON.
        JSONObject data = db.exportData(true).put("name", name);
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theDefaultTabIsMainActivitysStartPage() {
        ListPreference defaultTab = activity.settingsFragment.findPreference(activity.getString(StringIds.keyDefaultTab));
        // True means the listener accepted "3", and the main activity built next must open on tab
        // 3.
        assertTrue(defaultTab.callChangeListener("3"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, main.currentTab);
    }

    @Test
    public void nightModeGivesTheMainScreenTheDarkTheme() {
        activity.settingsFragment.findPreference(activity.getString(StringIds.keyNightMode)).performClick();
        ShadowLooper.idleMainLooper();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TypedValue light = new TypedValue();
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        // An `isLightTheme` value of 0 means the resolved theme is dark.
        assertEquals(0, light.data);
    }

    @Test
    public void aBackupRestoresFavoritesAndNotes() throws Exception {
        db.toggleFavorite(id("star"), false);
        Entry note = new Entry();
        note.setItemId(id("moon"));
        note.setNote("full tonight");
        db.addNote(note);
        // the backup entry, "to a file", the picker's folder
        click(activity.getString(StringIds.keyBackup));
        clickItem(latestDialog(), 0);
        ShadowLooper.idleMainLooper();
        // Confirms the folder picker, which starts the backup; its file shows up later, hence the
        // wait.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File dir = Environment.getExternalStorageDirectory();
        waitFor(() -> dir.list((d, name) -> name.endsWith(".backup")).length == 1);
        File backup = dir.listFiles((d, name) -> name.endsWith(".backup"))[0];
        // A recorded backup path is the test's sign that the backup has finished.
        waitFor(() -> !Settings.getFilterPreference(context, "last_backup_file_path", "").isEmpty());

        db.deleteAllFavorites();
        db.deleteAllNotes();
        // Clearing favorites and notes brings the count to 0, so the count after the restore can
        // only come from the backup.
        assertEquals(0, db.getItemCount());
        restoreFile(backup);
        // Waits for the restored flag before reading the count, then waits for the count itself.
        waitFor(() -> Settings.isAppRestored(activity));
        waitFor(() -> db.getItemCount() == 1);
        assertEquals("full tonight", db.getNote(id("moon")).getNote());
    }

    @Test
    public void aBackupOfAnotherAppIsRefused() throws Exception {
        db.toggleFavorite(id("star"), false);
        File file = new File(Environment.getExternalStorageDirectory(), "other.backup");
        writeBackup(file, "com.example.other");
        db.deleteAllFavorites();
        restoreFile(file);
        // The refusal message appearing anywhere in the window is the sign that the restore ended.
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(StringIds.restoreWrongBackup)));
        assertEquals(0, db.getItemCount());
        assertFalse(Settings.isAppRestored(activity));
    }

    @Test
    public void restoresFromDropbox() throws Exception {
        File dropbox = new File(context.getCacheDir(), "dropbox");
        // The test's Dropbox folder tree is built under this cache path, which `tearDown` clears
        // from the property.
        System.setProperty("dropbox.dir", dropbox.getPath());
        assertTrue(new File(dropbox, "Backup").mkdirs());
        // a folder listed before the file: the list shows only .backup files, the pick must match it
        assertTrue(new File(dropbox, "Backup/saved").mkdirs());
        // and a file without an extension, which is no backup either
        assertTrue(new File(dropbox, "Backup/readme").createNewFile());
        db.toggleFavorite(id("star"), false);
        writeBackup(new File(dropbox, "Backup/phone.backup"), context.getPackageName());
        db.deleteAllFavorites();

        click(activity.getString(StringIds.keyRestore));
        // Row 1 of the restore dialog is the Dropbox source; `restoreFile` uses row 0 for a file.
        clickItem(latestDialog(), 1);
        // not linked yet: the sign-in screen grants a token, the settings screen comes back
        Robolectric.buildActivity(AuthActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        controller.pause().resume();
        // Exactly one row must be listed, because the "saved" folder and the "readme" file are
        // both left out and only phone.backup remains.
        waitFor(() -> latestDialog().getListView() != null && latestDialog().getListView().getCount() == 1);
        clickItem(latestDialog(), 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the restore's end, so that none of its work is left to run in the next test
        waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(StringIds.restoreSuccess)));
        // One item after the restore shows the favorite came back from the Dropbox file.
        assertEquals(1, db.getItemCount());
    }
}
