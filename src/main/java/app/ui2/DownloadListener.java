/*
 * Drives the download of a backup file. Progress updates go to the progress dialog on the UI
 * thread, a finished file is passed to the fragment for import together with callbacks that report
 * the import's progress and result, and failures dismiss the dialog and show a snackbar.
 * DownloadResultCallback and DownloadProgressCallback reach the fragment and progress dialog
 * through this listener's fields.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.StorageException;

import java.io.File;

import app.dialog.ProgressDialogFragment;

import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class DownloadListener implements BackupPreferenceFragment.DownloadCallback {
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;
  DownloadListener(BackupPreferenceFragment f, ProgressDialogFragment p) {
    fragment = f;
    progress = p;
  }

  @Override
  public void onProgress(long done, long total) {
    // Progress may arrive off the main thread, so the dialog is updated through runOnUiThread;
    // without a host activity the update is dropped.
    Activity activity = BackupDialogFragment.hostActivity;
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
  public void onDownloaded(File file) {
    // A pending restart cancels the import before it starts.
    if (fragment.restartRequired) {
      BackupPreferenceFragment.showMessage(
          fragment.getView(),
          fragment.getContext(),
          fragment.getString(StringIds.operationCancelled));
      return;
    }
    DictionaryDatabase database = DictionaryDatabase.getInstance(BackupDialogFragment.hostActivity, null);

    fragment.readBackupFile(file, database, new DownloadResultCallback(this), new DownloadProgressCallback(this));
  }

  @Override
  public void onFailure(Exception e) {
    ProgressDialogFragment.dismissSafely(progress, BackupDialogFragment.hostActivity);
    String error;
    Exception ex = e;
    // A missing storage object means there is no backup to restore; every other error shows its
    // localized message after a generic prefix.
    if (ex instanceof StorageException && ((StorageException) ex).getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND) {
      error = fragment.getString(StringIds.noBackupsFound);
    }
    else {
      error = BackupDialogFragment.hostActivity.getString(StringIds.errorOccurred)
          + ": " + e.getLocalizedMessage();
    }

    // No snackbar is shown once the fragment has no view.
    if (fragment.getView() != null) {
      Snackbar.make(fragment.getView(), error, Snackbar.LENGTH_LONG)
          .setAction(StringIds.dismiss, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dismissSnackbar(view);
            }
          }).show();
    }
  }

  private void showProgress(ProgressDialogFragment progress, long done, long total) {
    String patt = fragment.getString(StringIds.downloading);
    // Shows the label, formatted done and total sizes, and a truncated percentage; 512 of 2048
    // bytes gives 25%.
    progress.setProgressText(
        patt + "...\n" + Helper.formatSize(done) + "/"
            + Helper.formatSize(total) + "\n" + ((int) (done*100d/total)) + "%");
  }

  private static void dismissSnackbar(View v) {}
}
