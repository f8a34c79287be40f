/*
 * Reports the import progress of a downloaded backup in the download's progress dialog, and lets
 * the import stop early when the fragment needs a restart.
 */
package app.ui2;

import android.app.Activity;

import com.bravolor.mainmodel.helper.DictionaryDatabase;

import app.dialog.ProgressDialogFragment;

import app.res.StringIds;

class DownloadProgressCallback implements DictionaryDatabase.ImportListener {
  final DownloadListener downloadListener;
  DownloadProgressCallback(DownloadListener dl) {
    downloadListener = dl;
  }
  @Override
  public void onProgress(int done, int total) {
    Activity activity = BackupDialogFragment.hostActivity;
    // Updates are posted to the UI thread; without a host activity they are dropped.
    if (activity != null) {

      ProgressDialogFragment progress = downloadListener.progress;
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
    // The importer polls this; a pending restart ends the import.
    return downloadListener.fragment.restartRequired;
  }

  private void showProgress(ProgressDialogFragment progress, int done, int total) {
    String patt = downloadListener.fragment.getString(StringIds.restoreData);
    // For example, 30 of 120 entries shows 30/120 and 25%.
    progress.setProgressText(patt + "...\n" + done + "/"
        + total + "\n" + ((int) (done*100d/total)) + "%");
  }
}
