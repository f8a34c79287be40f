/*
 * Handles a restore into the dictionary database from start to finish: onStart schedules the
 * progress dialog, and onResult dismisses it and reports the outcome while the fragment has a
 * view. A successful restore also shows a non-cancelable dialog whose OK button relaunches
 * MainActivity in a cleared task. Cancellation, network errors and other failures only get a
 * message.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.MainActivity;

import app.callback.ResultCallback;
import app.dialog.ProgressDialogFragment;

import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class RestoreResultCallback extends ResultCallback {
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;
  RestoreResultCallback(BackupPreferenceFragment f, ProgressDialogFragment p) {
    super();
    fragment = f;
    progress = p;
  }

  private void openMainActivity(DialogInterface dialog, int which) {
    Intent intent = new Intent(fragment.getContext(), MainActivity.class);
    // CLEAR_TASK needs NEW_TASK; together they leave MainActivity as the single activity of a
    // fresh task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    fragment.startActivity(intent);
  }

  @Override
  public void onResult(boolean isUpload, int result) {
    ProgressDialogFragment.dismissSafely(progress, BackupDialogFragment.hostActivity);
    if (fragment.getView() != null) {
      int id = StringIds.restoreSuccess;
      // A pending restart takes precedence over the result code.
      if (fragment.restartRequired) {
        id = StringIds.operationCancelled;
      }
      else if (result == ResultCallback.RESULT_OK) {
        // id is still restoreSuccess, so the message after the branches repeats the success text.
        new AlertDialog.Builder(BackupDialogFragment.hostActivity)
            .setTitle(id)
            .setMessage(StringIds.restart_required)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, (d, w) -> openMainActivity(d, w))
            .create()
            .show();
      }
      else {
        if (result == ResultCallback.RESULT_NETWORK_ERROR) {
          id = StringIds.noInternet;
        }
        else {
          id = StringIds.restoreFailed;
        }
      }
      BackupPreferenceFragment.showMessage(
          fragment.getView(), fragment.getContext(), fragment.getString(id));
    }
  }

  private void showRestoreProgress(ProgressDialogFragment progress) {
    // Uses the fragment's activity, so it must run while the fragment is attached.
    progress.show(fragment.getActivity().getSupportFragmentManager(), "restore_progress_dialog_fragment");
  }

  @Override
  public void onStart() {
    // The no-argument Handler binds to the calling thread's Looper, so onStart must run on a
    // thread that has one; posting defers the dialog to a later pass of that loop instead of
    // showing it inside the callback.
    Handler refresh = new Handler();
    refresh.post(() -> showRestoreProgress(progress));
  }
}
