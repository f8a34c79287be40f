/*
 * Renders each cloud backup as a numbered, checkable row showing its dictionary's localized title,
 * icon, backup size and time, and greys out entries whose app unit is not installed and available.
 * Tapping a row flips its checkbox and adds or removes the row position in a set shared with
 * AppSelectionLoader. That set keeps the selection across view recycling and is read when the
 * dialog's Restore button is pressed.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.backup.LanguageManager;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Set;

import app.res.Drawables;
import app.res.IdRes;
import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class AppUnitCheckAdapter extends ArrayAdapter<BackupPreferenceFragment.CloudBackup> {
  final AppSelectionLoader loader;
  /**
   * Shared with the caller; holds Integer row positions, not backup objects.
   */
  final Set checkedPositions;
  /**
   * Read once at construction, so titles and icons keep this language for the adapter's lifetime.
   */
  final Locale locale;

  AppUnitCheckAdapter(AppSelectionLoader l, Context c, int resource, int textviewid,
                      BackupPreferenceFragment.CloudBackup[] objects, Set set) {
    super(c, resource, textviewid, objects);
    loader = l;
    checkedPositions = set;
    locale = LanguageManager.getLocale(BackupDialogFragment.appContext);
  }

  /**
   * Flips the checkbox first and then mirrors its new state into the set; pos is boxed to an
   * Integer, so remove deletes that element rather than an index.
   */
  private static void toggleItem(final CheckBox cb, Set checkedPositions, int pos, View v) {
    cb.setChecked(!cb.isChecked());
    if (cb.isChecked()) {
      checkedPositions.add(pos);
    }
    else {
      checkedPositions.remove(pos);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The base class inflates or reuses the row and fills the title view with the item's toString,
    // which is overwritten below.
    View itemView =  super.getView(position, convertView, parent);
    BackupPreferenceFragment.CloudBackup unit = getItem(position);
    TextView number = itemView.findViewById(IdRes.number);
    TextView title = itemView.findViewById(IdRes.title);
    TextView desc = itemView.findViewById(IdRes.summary);
    ImageView icon = itemView.findViewById(IdRes.icon);
    final CheckBox select =  itemView.findViewById(IdRes.checkbox);
    final TextView notInstalled = itemView.findViewById(IdRes.not_available);

    final boolean available = AppUnitUtils.isInstalledAndAvailable(
        unit.unit.uid, getContext());
    // Checked state comes from the set, not from the recycled view, so a reused row does not show
    // a stale check.
    select.setChecked(checkedPositions.contains(position));

    notInstalled.setVisibility(available ? View.GONE : View.VISIBLE);
    itemView.setEnabled(available);
    title.setEnabled(available);
    desc.setEnabled(available);
    icon.setEnabled(available);
    number.setEnabled(available);
    itemView.setClickable(available);
    select.setEnabled(available);
    // This checkbox will just indicate the state, but we intercept the actual clicks.
    // This way, the user can press anywhere on the item, with feedback.
    select.setClickable(false);

    // Shown numbers are 1-based: position 0 prints 1.
    number.setText(position + 1 + "");
    title.setText(unit.unit.getTitle().getData(locale.getLanguage()));
    String descText = "";
    if (unit.metadata != null) {
      // With a "time" entry the text becomes the size, then a comma and three spaces, then the
      // time parsed from that entry as a long; without metadata the summary stays empty.
      descText =  Helper.formatSize(unit.metadata.getSizeBytes());

      if (unit.metadata.getCustomMetadata("time") != null) {
        descText += ",   " + Helper.formatTime(Long.parseLong(unit.metadata.getCustomMetadata("time")),getContext());
      }
    }
    desc.setText(descText);

    if (unit.unit.icon != null) {
      String iconUrl = unit.unit.icon.getData(locale.getLanguage());
      // Relative icon paths are expanded with the icon_url_format resource, filled with the
      // package id and then the path; values already starting with http are used as they are.
      if (iconUrl != null && !iconUrl.startsWith("http")) {
        iconUrl = String.format(getContext().getString(StringIds.icon_url_format),
            unit.unit.getPackageId(), iconUrl);
      }
      // Picasso falls back to the placeholder drawable if loading fails.
      Picasso.get().load(iconUrl).error(Drawables.appIconPlaceholder).into(icon);
    }
    else {
      icon.setImageResource(Drawables.appIconPlaceholder);
    }

    // Reassigned on every bind so a recycled row toggles the position it now shows.
    itemView.setOnClickListener(v -> toggleItem(select, checkedPositions, position, v));
    return itemView;
  }
}
