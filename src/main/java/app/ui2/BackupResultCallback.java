/*
 * Turns the result of a backup upload into a short user message after dismissing its progress
 * dialog.
 */
package app.ui2;

import app.callback.ResultCallback;
import app.dialog.ProgressDialogFragment;

import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class BackupResultCallback extends ResultCallback {
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;

  BackupResultCallback(BackupPreferenceFragment f, ProgressDialogFragment p) {
    super();
    fragment = f;
    progress = p;
  }

  @Override
  public void onResult(boolean isUpload, int result) {
    ProgressDialogFragment.dismissSafely(progress, fragment.getActivity());
    // Success is the default; a pending backup overrides any result code with the cancelled text,
    // auth and network errors get their own texts, and any other failure gets the generic one.
    int res = StringIds.backupSuccess;
    if (fragment.backupPending) {
      res = StringIds.operationCancelled;
    }
    else if (result != ResultCallback.RESULT_OK) {
      if (result == ResultCallback.RESULT_AUTH_ERROR) {
        res = StringIds.authError;
      }
      else if (result == ResultCallback.RESULT_NETWORK_ERROR) {
        res = StringIds.noInternet;
      }
      else {
        res = StringIds.backupFailed;
      }
    }
    // Skipped once the fragment is detached, since getString and getView need it attached.
    if (!fragment.isAdded()) {
      return;
    }
    BackupPreferenceFragment.showMessage(
        fragment.getView(), fragment.getContext(), fragment.getString(res));
  }
}
