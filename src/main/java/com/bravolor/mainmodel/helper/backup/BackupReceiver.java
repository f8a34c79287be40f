package com.bravolor.mainmodel.helper.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.log.Log2;
import backup.AutoBackupScheduler;

/**
 * Receives boot and backup-alarm broadcasts. After boot completes it re-registers the backup
 * alarms through AutoBackupScheduler. Any other intent must carry an int "id" extra, which is
 * passed to runBackupAlarm.
 */
public class BackupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("devlog", "devlog: BackupReceiver: onReceive");


        // A null intent or context ends handling; an intent with no action but both present falls
        // through to the id check below.
        if (intent == null  || intent.getAction() == null || context == null) {
            if (intent == null || context == null) return; // an alarm's intent has no action


        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {

            Log.v("devlog", "devlog: register backup receivers");

            AutoBackupScheduler.registerAlarms(context);
            return;
        }




        // Intents without an "id" extra are ignored, so a broadcast that is neither a boot nor an
        // alarm does nothing.
        if( !intent.hasExtra("id") )
            return;

        // getInt yields 0 if the extra is not stored as an int.
        int id =  intent.getExtras().getInt("id");

        Log2.withTag("devlog").info("devlog: backup alarm id: %s", id);

        AutoBackupScheduler.runBackupAlarm(id,context);
    }
}
