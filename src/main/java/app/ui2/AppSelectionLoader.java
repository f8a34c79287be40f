/*
 * Once a cloud backup listing finishes, builds a multi-choice dialog of restorable dictionary
 * backups and hands the checked ones to the fragment for restoring. onComplete matches each backup
 * to a known app unit, ranks it, sorts the list and shows the dialog. The adapter and the positive
 * button share one set of checked positions: the adapter fills it as rows are tapped, and
 * applySelection reads it when Restore is pressed.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.dialog.ProgressDialogFragment;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class AppSelectionLoader implements BackupPreferenceFragment.OnDoneCallback {
  /**
   * Raw backup entries handed in by the caller; onComplete casts each one to CloudBackup.
   */
  final List backups;
  final BackupPreferenceFragment fragment;
  final ProgressDialogFragment progress;
  ArrayAdapter adapter;
  AlertDialog dialog;

  AppSelectionLoader(BackupPreferenceFragment f, ProgressDialogFragment p, List b) {
    fragment = f;
    progress = p;
    backups = b;
  }

  /**
   * Orders by ascending priority, so 1 (active) comes before 2 (installed) and 2 before 3 (other);
   * with the 1 to 3 values set in onComplete the difference stays small.
   */
  private static int compareByStatus(
      BackupPreferenceFragment.CloudBackup o1, BackupPreferenceFragment.CloudBackup o2) {
    return o1.priority - o2.priority;
  }

  /**
   * Positions index into the sorted list the dialog shows, not the original backups list, and
   * out-of-range ones are skipped; for checked {0, 2} it passes sorted entries 0 and 2 to
   * restoreSelected in the set's iteration order.
   */
  private void applySelection(Set checked, List backups, DialogInterface dialog, int which) {
    List<BackupPreferenceFragment.CloudBackup> apps = new ArrayList<>();
    for (Integer position : (Set<Integer>)checked) {
      if (position >= 0 && position < backups.size()) {
        apps.add((BackupPreferenceFragment.CloudBackup)backups.get(position));
      }
    }
    fragment.restoreSelected(apps);
  }

  @Override
  public void onComplete() {
    ProgressDialogFragment.dismissSafely(progress, BackupDialogFragment.hostActivity);
    // A pending restart stops here, after the progress dialog is gone, so no picker appears.
    if (fragment.restartRequired) {
      return;
    }

    Set selected = new HashSet<>();
    List<BackupPreferenceFragment.CloudBackup> sortedBackups = new ArrayList<>();
    AppUnit activeUnit = DictionaryConfiguration.getActiveAppUnit(fragment.getContext());
    for (BackupPreferenceFragment.CloudBackup backup : (List<BackupPreferenceFragment.CloudBackup>)backups) {
      AppUnit unit = DictionaryConfiguration.findAppUnitByPackageId(backup.name, fragment.getContext());
      // Backups whose package id matches no app unit are left out of the list entirely.
      if (unit != null) {
        backup.unit = unit;
        sortedBackups.add(backup);
        if (activeUnit != null && backup.unit.getUid().equals(activeUnit.uid)) {
          // The active dictionary sorts first, so it is pre-checked at position 0.
          backup.priority = 1;
          selected.add(0);
        }
        else if (AppUnitUtils.isInstalledAndAvailable(backup.unit.uid, fragment.getContext())) {
          backup.priority = 2;
        }
        else {
          backup.priority = 3;
        }
      }
    }

    // Collections.sort is stable, so backups of equal priority keep their listing order;
    // priorities 3, 1, 2 become 1, 2, 3.
    Collections.sort(sortedBackups, (o1, o2) -> compareByStatus(o1, o2));

    AlertDialog.Builder builder= new AlertDialog.Builder(fragment.getContext());
    builder.setTitle(StringIds.restoreData);
    builder.setNegativeButton(android.R.string.cancel, null);
    adapter = new AppUnitCheckAdapter(this, fragment.getContext(),
        LayoutRes.app_unit_list_item, IdRes.title,
        sortedBackups.toArray(new BackupPreferenceFragment.CloudBackup[0]),
        selected);
    // A null click listener leaves row taps to the per-row listeners the adapter installs.
    builder.setAdapter(adapter, null);
    builder.setPositiveButton(StringIds.restore, (d, which) -> applySelection(selected, sortedBackups, d, which));
    dialog = builder.create();
    dialog.show();
  }
}
