/*
 * Renders app units as numbered, checkable rows with a localized title and icon, greying out units
 * that are not installed and available, and always clears the summary line. Tapping a row flips
 * its checkbox and records the row position in a set shared with the caller, whose contents form
 * the selection the caller reads back.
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

import com.bravolor.mainmodel.helper.dictionarymanager.AppUnitUtils;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Set;

import app.res.Drawables;
import app.res.IdRes;
import app.res.StringIds;
import app.ui2.BackupDialogFragment.BackupPreferenceFragment;

class AppUnitListAdapter extends ArrayAdapter<AppUnit> {
  final BackupPreferenceFragment fragment;
  /**
   * Holds Integer row positions; owned by and shared with the caller.
   */
  final Set checkedPositions;
  final Locale locale;

  AppUnitListAdapter(BackupPreferenceFragment f, Context c, int resource, int textviewid,
                     AppUnit[] objects, Set set) {
    super(c, resource, textviewid, objects);
    fragment = f;
    checkedPositions = set;
    locale = LanguageManager.getLocale(BackupDialogFragment.appContext);
  }

  /**
   * Flips the checkbox, then adds or removes the boxed position to match its new state.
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
    // The base adapter inflates or recycles the row; the title text it sets is replaced below.
    View itemView =  super.getView(position, convertView, parent);
    AppUnit unit = getItem(position);
    TextView number = itemView.findViewById(IdRes.number);
    TextView title = itemView.findViewById(IdRes.title);
    TextView desc = itemView.findViewById(IdRes.summary);
    ImageView icon = itemView.findViewById(IdRes.icon);
    final CheckBox select =  itemView.findViewById(IdRes.checkbox);
    final TextView notInstalled = itemView.findViewById(IdRes.not_available);

    final boolean available = AppUnitUtils.isInstalledAndAvailable(
        unit.getUid(), getContext());
    // State is restored from the set because a recycled view may carry another row's check.
    select.setChecked(checkedPositions.contains(position));

    notInstalled.setVisibility(available ? View.GONE : View.VISIBLE);
    itemView.setEnabled(available);
    title.setEnabled(available);
    desc.setEnabled(available);
    icon.setEnabled(available);
    number.setEnabled(available);
    itemView.setClickable(available);
    select.setEnabled(available);
    // The checkbox only displays state; taps are handled by the row listener set at the end.
    select.setClickable(false);

    number.setText(position + 1 + "");
    title.setText(unit.getTitle().getData(locale.getLanguage()));
    // Cleared so a recycled row does not keep another entry's summary.
    desc.setText("");

    if (unit.icon != null) {
      String iconPath = unit.icon.getData(locale.getLanguage());
      // A path without an http prefix becomes a full URL through the icon_url_format resource,
      // filled with the unit's package id and then the path.
      if (iconPath != null && !iconPath.startsWith("http")) {
        iconPath = String.format(getContext().getString(StringIds.icon_url_format),
            unit.getPackageId(), iconPath);
      }
      Picasso.get().load(iconPath).error(Drawables.appIconPlaceholder).into(icon);
    }
    else {
      icon.setImageResource(Drawables.appIconPlaceholder);
    }

    // Bound on each call so the listener captures the position this row currently shows.
    itemView.setOnClickListener(v -> toggleItem(select, checkedPositions, position, v));
    return itemView;
  }
}
