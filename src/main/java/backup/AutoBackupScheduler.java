/*
 * Schedules, cancels and runs the two daily automatic backups. schedule and cancel build the same
 * broadcast PendingIntent for an id, so cancel finds the alarm that schedule set. runBackupAlarm
 * takes that id and does the work. registerAlarms sets the alarms again from the saved switches.
 * runBackupAlarm picks the app unit, then either writes a backup file at the saved path and
 * records the time and result code, or uploads the unit.
 */
package backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.PreferenceStore;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.backup.BackupReceiver;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.io.File;
import java.util.Collections;

import app.callback.ResultCallback;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

/**
 * The automatic backups (also imported as scheduling.AutoBackupScheduler): a daily alarm to BackupReceiver with the
 * extra "id"; the offline one writes the backup to the "backup_path" file, the online one uploads it to the cloud.
 */
public class AutoBackupScheduler {
    /**
     * Alarm ids. Each also sets the request code (id + 20000) and the "id" extra that the receiver
     * gets.
     */
    public static final int OFFLINE = 1;
    public static final int ONLINE = 2;

    public static void scheduleOfflineBackup(Context context) {
        schedule(context, OFFLINE);
    }

    public static void cancelOfflineBackup(Context context) {
        cancel(context, OFFLINE);
    }

    public static void scheduleOnlineBackup(Context context) {
        schedule(context, ONLINE);
    }

    public static void cancelOnlineBackup(Context context) {
        cancel(context, ONLINE);
    }

    /** After a reboot: sets again the alarms that the switches ask for. */
    public static void registerAlarms(Context context) {
        // The offline alarm needs both its switch on and a backup path set, since with an empty
        // path runBackupAlarm would return without writing.
        if (PreferenceStore.getDefaultPreferences(context).getBoolean("offline_auto_backup", false)
                && !Settings.getFilterPreference(context, "backup_path", "").isEmpty())
            scheduleOfflineBackup(context);
        if (PreferenceStore.getDefaultPreferences(context).getBoolean("online_auto_backup", false))
            scheduleOnlineBackup(context);
    }

    public static void runBackupAlarm(int id, Context context) {
        // Only a Single-type app asks for the active unit. Otherwise, or when none is found, a
        // bare unit holding just this package name is used.
        AppUnit unit = Settings.getAppType(context) == Settings.AppType.Single
                ? DictionaryConfiguration.getActiveAppUnit(context) : null;
        if (unit == null) {
            unit = new AppUnit();
            unit.package_id = context.getPackageName();
        }
        if (id == OFFLINE) {
            String path = Settings.getFilterPreference(context, "backup_path", "");
            // No path means no file is written and no time or result is recorded.
            if (path.isEmpty()) return;
            // A unit with an empty uid uses the default database; otherwise the database file
            // named after the uid, e.g. uid "abc" opens "abc.db".
            DictionaryDatabase database = unit.getUid().isEmpty() ? DictionaryDatabase.getInstance(context, null)
                    : DictionaryDatabase.getInstanceForDatabase(context, unit.getUid() + ".db");
            BackupPreferenceFragment.writeBackupFile(new File(path), unit, database, new ResultCallback() {
                @Override
                public void onResult(boolean successful, int errorCode) {
                    // The time and code are stored whether or not the write succeeded, so the last
                    // outcome, failure included, can be read back.
                    Settings.putFilterPreference(context, "last_offline_backup_time", System.currentTimeMillis());
                    Settings.putFilterPreference(context, "last_offline_backup_result", errorCode);
                }
            });
        } else if (id == ONLINE) {
            // The one chosen unit is uploaded as a single-element list.
            BackupPreferenceFragment.uploadAllUnits(context, Collections.singletonList(unit), 0, null);
        }
    }

    private static PendingIntent alarmIntent(Context context, int id) {
        Intent intent = new Intent(context, BackupReceiver.class);
        intent.putExtra("id", id);
        // Request code id + 20000 keeps the two alarms apart (20001 offline, 20002 online).
        // FLAG_UPDATE_CURRENT puts the new extras into a matching intent, so cancel can rebuild an
        // equal one to find it.
        return PendingIntent.getBroadcast(context, id + 20000, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void schedule(Context context, int id) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With no alarm service nothing is scheduled. setInexactRepeating lets the system shift
        // the firing time, and scheduling the same id again replaces the earlier alarm because the
        // PendingIntent matches.
        if (alarms != null) {
            // once a day, the first a day from now
            alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, alarmIntent(context, id));
        }
    }

    private static void cancel(Context context, int id) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling an id that was never scheduled has no effect.
        if (alarms != null) alarms.cancel(alarmIntent(context, id));
    }
}
