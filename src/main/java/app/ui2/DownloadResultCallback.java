/*
 * Finishes a restore from a downloaded backup: it dismisses the progress dialog and, while the
 * fragment still has a view, reports cancellation, failure or success. On success it also shows a
 * non-cancelable dialog whose OK button restarts MainActivity in a fresh task.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.MainActivity;

import app.callback.ResultCallback;
import app.dialog.ProgressDialogFragment;

import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class DownloadResultCallback extends ResultCallback {
  final DownloadListener downloadListener;
  DownloadResultCallback(DownloadListener l) {
    super();
    downloadListener = l;
  }
  private void openMainActivity(DialogInterface dialog, int which) {
    Intent intent = new Intent(downloadListener.fragment.getContext(), MainActivity.class);
    // CLEAR_TASK needs NEW_TASK; together they leave MainActivity as the only activity in a new
    // task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    downloadListener.fragment.startActivity(intent);
  }

  @Override
  public void onResult(boolean isUpload, int result) {
    ProgressDialogFragment.dismissSafely(
        downloadListener.progress, BackupDialogFragment.hostActivity);
    if (downloadListener.fragment.getView() != null) {
      int id = StringIds.restoreSuccess;
      // A pending restart takes precedence over the result code and reports cancellation.
      if (downloadListener.fragment.restartRequired) {
        id = StringIds.operationCancelled;
      }
      else if (result == ResultCallback.RESULT_OK) {
        // id is unchanged here, so the message shown after the branches also carries
        // restoreSuccess.
        new AlertDialog.Builder(BackupDialogFragment.hostActivity)
            .setTitle(id)
            .setMessage(StringIds.restart_required)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (d, w) -> openMainActivity(d, w))
            .create()
            .show();
      }
      else {
        // Only network errors get a specific text; any other non-OK code reports a failed restore.
        if (result == ResultCallback.RESULT_NETWORK_ERROR) {
          id = StringIds.noInternet;
        }
        else {
          id = StringIds.restoreFailed;
        }
      }
      BackupPreferenceFragment.showMessage(
          downloadListener.fragment.getView(),
          downloadListener.fragment.getContext(),
          downloadListener.fragment.getString(id));
    }
  }
}
