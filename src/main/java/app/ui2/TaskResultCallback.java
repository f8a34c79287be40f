/*
 * Maps the result of a backup task to a user message after dismissing its progress dialog.
 */
package app.ui2;

import android.util.Log;

import app.callback.ResultCallback;
import app.dialog.ProgressDialogFragment;
import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class TaskResultCallback extends ResultCallback {
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;

  TaskResultCallback(BackupPreferenceFragment f, ProgressDialogFragment p) {
    super();
    fragment = f;
    progress = p;
  }

  @Override
  public void onResult(boolean isUpload, int result) {
    Log.v("jordan", "jordan: finished 1 : " + isUpload + " : " + result);
    ProgressDialogFragment.dismissSafely(progress, fragment.getActivity());
    // Success is the default; non-OK codes map to auth, network and storage texts, and anything
    // else to the generic backup failure. Unlike BackupResultCallback there is no cancelled case.
    int res = StringIds.backupSuccess;
    if (result != ResultCallback.RESULT_OK) {
      if (result == ResultCallback.RESULT_AUTH_ERROR) {
        res = StringIds.authError;
      }
      else if (result == ResultCallback.RESULT_NETWORK_ERROR) {
        res = StringIds.noInternet;
      }
      else if (result == ResultCallback.RESULT_STORAGE_ERROR) {
        res = StringIds.storage_not_accessible;
      }
      else {
        res = StringIds.backupFailed;
      }
    }
    // Once detached, the fragment cannot resolve strings or a view, so no message is shown.
    if (!fragment.isAdded()) {
      return;
    }
    BackupPreferenceFragment.showMessage(
        fragment.getView(), fragment.getContext(), fragment.getString(res));
  }
}
