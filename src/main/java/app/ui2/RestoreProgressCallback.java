/*
 * Shows the progress of restoring backup entries into the dictionary database in the fragment's
 * progress dialog, and signals the importer to stop once a restart is pending.
 */
package app.ui2;

import android.app.Activity;

import com.bravolor.mainmodel.helper.DictionaryDatabase;

import app.dialog.ProgressDialogFragment;

import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class RestoreProgressCallback implements DictionaryDatabase.ImportListener {
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;
  RestoreProgressCallback(BackupPreferenceFragment f, ProgressDialogFragment p) {
    progress = p;
    fragment = f;
  }
  @Override
  public void onProgress(int done, int total) {
    Activity activity = BackupDialogFragment.hostActivity;
    // Progress callbacks may come from a worker thread, so updates are posted to the UI thread;
    // they are dropped when no host activity exists.
    if (activity != null) {

      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showProgress(progress, done, total);
        }
      });
    }
  }

  @Override
  public boolean isCancelled() {
    return fragment.restartRequired;
  }

  private void showProgress(ProgressDialogFragment progress, int done, int total) {
    String patt = fragment.getString(StringIds.restoreData);
    // The text is the label, done/total and a truncated percentage: 7 of 9 gives 77%.
    progress.setProgressText(patt + "...\n" + done + "/"
        + total + "\n" + ((int) (done*100d/total)) + "%");
  }
}
