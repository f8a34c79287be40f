/*
 * Drives the settings screen's backup page with a signed-in local user and a Firebase Storage
 * directory under the cache folder. It covers folder and cloud backups with their restores, a
 * failed upload and the daily automatic backup. In setUp the target chooser is opened and its
 * online entry picked, so every test works on the preference page inside the page_backup dialog.
 * Tests click preferences by key, idle the main looper, then poll with waitFor until the
 * background work shows. The two backup tests add user data, back it up, empty the database and
 * check that a restore brings each piece back.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.Entry;
import app.backup.HistoryItem;
import app.callback.ResultCallback;
import app.res.StringIds;

import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.bravolor.mainmodel.helper.backup.BackupReceiver;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupDialogFragmentTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private DictionaryDatabase db;
    private SettingActivity activity;
    private BackupDialogFragment.BackupPreferenceFragment page;
    private int bookmarkId;

    /**
     * Runs at most 500 rounds of looper idle plus a 10 ms sleep, about 5 s. The final assert turns
     * a timeout into a test failure instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree. It returns true as soon as a TextView's text contains
     * the given text, and false for a leaf that does not match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Before
    public void setUp() throws InterruptedException {
        db = TestDatabase.open(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points storage at a folder in the app cache, so that uploads and downloads become files
        // the test can look for.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, new File(context.getCacheDir(), "storage").getPath());
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("local", "local@localhost", "Local user"));
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the backup entry's choices, "online backup": the backup page, as the user is signed in
        activity.showBackupTargetDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 is the online backup choice. It opens the backup page because a user is
        // signed in.
        targets.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        BackupDialogFragment dialog = (BackupDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("page_backup");
        // The dialog holds the preference page as the first fragment of its child manager. click
        // and findPreference work on that page.
        page = (BackupDialogFragment.BackupPreferenceFragment) dialog.getChildFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        // Undoes the storage path and the signed-in user so that the next test starts without
        // them.
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
        FirebaseAuth.getInstance().updateCurrentUser(null);
        TestDatabase.resetStatics();
    }

    private void click(String key) {
        page.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes one of each kind of user data for the word "star": a favorite, the note "bright", and
     * a bookmark list "sky" that holds the word. bookmarkId keeps the new list's id.
     */
    private void addUserData() {
        int star = db.getItemByTitle("star", false, false).id;
        db.toggleFavorite(star, false);
        Entry note = new Entry();
        note.setItemId(star);
        note.setNote("bright");
        db.addNote(note);
        HistoryItem list = new HistoryItem();
        list.title = "sky";
        bookmarkId = (int) db.addBookmark(list);
        db.addItemToBookmarkById(star, bookmarkId);
    }

    private void emptyDatabase() {
        db.deleteAllFavorites();
        db.deleteAllNotes();
        db.deleteAllBookmarkItems();
        db.deleteAllBookmarks();
        // The count checked here must be 0 after the deletes, and assertUserDataBack expects it
        // back at 1.
        assertEquals(0, db.getItemCount());
    }

    private void assertUserDataBack() throws InterruptedException {
        // Waits for the restored flag in Settings before it reads the database, since the restore
        // runs in the background.
        waitFor(() -> Settings.isAppRestored(activity));
        int star = db.getItemByTitle("star", false, false).id;
        assertEquals(1, db.getItemCount());
        assertEquals("bright", db.getNote(star).getNote());
        assertTrue(db.getAllBookmarks().stream().anyMatch(b -> "sky".equals(b.title) && db.getBookmarkItems(b.id).size() == 1));
    }

    private File pickFolder() {
        // the picker opens on the external storage folder; its positive button picks that folder
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The folder is not read from the picker. The test relies on the picker having opened on
        // external storage.
        return Environment.getExternalStorageDirectory();
    }

    @Test
    public void aFolderBackupRestoresIntoAnEmptiedDatabase() throws InterruptedException {
        addUserData();
        click("backup");
        File dir = pickFolder();
        // Waits until exactly one .backup file exists in the folder, then takes it as the file to
        // restore.
        waitFor(() -> dir.list((d, name) -> name.endsWith(".backup")).length == 1);
        File backup = dir.listFiles((d, name) -> name.endsWith(".backup"))[0];
        waitFor(() -> shows(page.getView().getRootView(), activity.getString(StringIds.backupSuccess)));
        emptyDatabase();

        click("restore");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            // The restore picker lists file names, so the row whose text equals the backup's name
            // is clicked.
            if (backup.getName().equals(picker.getListView().getItemAtPosition(i))) {
                picker.getListView().performItemClick(null, i, i);
            }
        }
        assertUserDataBack();
    }

    @Test
    public void aCloudBackupRestoresIntoAnEmptiedDatabase() throws InterruptedException {
        addUserData();
        click("backup_to_cloud");
        // The object path holds the signed-in user's id "local" and the package name, as the
        // storage layer lays them out under the property's folder.
        File object = new File(System.getProperty(FirebaseStorage.DIR_PROPERTY), "default/local/apps/" + context.getPackageName() + "/data.backup");
        waitFor(object::isFile);
        // the summary of the last cloud backup comes from the object's metadata
        String favorites = activity.getString(StringIds.favorites) + ": 1";
        waitFor(() -> page.findPreference("online_backup_category").getSummary() != null
                && page.findPreference("online_backup_category").getSummary().toString().contains(favorites));
        emptyDatabase();

        click("restore_from_cloud");
        assertUserDataBack();
    }

    @Test
    public void aFailedUploadIsReportedAsAFailure() throws Exception {
        // A plain file stands where the storage folder's parent should be. No folder can be made
        // beneath it, so the upload has to fail.
        File blocked = new File(context.getCacheDir(), "blocked");
        assertTrue(blocked.createNewFile());
        System.setProperty(FirebaseStorage.DIR_PROPERTY, new File(blocked, "storage").getPath());
        click("backup_to_cloud");
        waitFor(() -> shows(page.getView().getRootView(), activity.getString(StringIds.backupFailed)));
        // Besides the failure message, the error text is saved in the preference
        // "backup_online_last_exception".
        assertTrue(!Settings.getFilterPreference(context, "backup_online_last_exception", "").isEmpty());
    }

    @Test
    public void theOfflineAutomaticBackupIsScheduledAndWritesTheFile() throws InterruptedException {
        // the switch first: the folder entry is enabled only while it is on
        click("offline_auto_backup");
        click("backup_path");
        File file = new File(pickFolder(), context.getPackageName() + ".backup");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Turning the switch on schedules a repeating alarm, and its interval must be one day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // Delivers the alarm's saved intent straight to the receiver instead of waiting a day. The
        // test then polls for the file, a nonzero time and a SUCCESS result.
        new BackupReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        waitFor(file::isFile);
        waitFor(() -> Settings.getFilterPreference(context, "last_offline_backup_time", 0L) > 0);
        assertEquals(ResultCallback.SUCCESS, (int) Settings.getFilterPreference(context, "last_offline_backup_result", -1));
    }
}
