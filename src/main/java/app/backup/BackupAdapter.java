/*
 * Binds a list of DictionaryItem rows to a RecyclerView and passes taps, long presses and delete
 * taps on to a BackupActionListener. Each row shows status icons, an optional category, a 1-based
 * position, the title, a timestamp that shortens as it gets closer to now, and an optional
 * language flag. Selection is kept by item id in a SparseBooleanArray. While that array is
 * non-empty every bound row shows its checkbox. The adapter never toggles selection itself: the
 * host gets a SelectedRow through the listener and calls toggleSelection, which repaints that one
 * row in place. clearSelection rebinds everything.
 */
package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import flags.FlagDrawableProvider;
import app.res.AppResources;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by getItemCount and onBindViewHolder; after the list changes, the adapter must be
     * notified before rows match it.
     */
    List<DictionaryItem> items;
    Context context;
    /**
     * Style resource id from Settings, read in the constructor and again only by refreshTextStyle.
     */
    private int textStyle;
    BackupActionListener listener;
    /**
     * Keys are item ids, not positions, so a selection follows its item when rows move.
     * Deselecting deletes the key instead of storing false, so size() is the number of selected
     * items.
     */
    private SparseBooleanArray selected;


    /**
     * onPositionClick, onItemClick and onItemLongClick are fired by the row listeners set in
     * onBindViewHolder.
     */
    public interface BackupActionListener {
        public long removeBackup(int id,boolean actionNow);
        public void onPositionClick(int position);
        public void onItemClick(SelectedRow row);
        public void onItemLongClick(SelectedRow row);
        public void onSelectionChanged(int itemCount);
    }
    public BackupAdapter(Context context,BackupActionListener listener,List<DictionaryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        selected = new SparseBooleanArray();
        textStyle = Settings.getTextAppearance(context);

    }
    /**
     * Carries an item together with the checkbox and background view it is bound to, so the host
     * can hand it back to toggleSelection and repaint the row without a rebind.
     */
    public class SelectedRow{
        public CheckBox checkBox;
        public DictionaryItem item;
        public View rowView;
    }

    /**
     * Updates both the map and the bound views at once. 0x14000000 is black with alpha 0x14, the
     * same tint onBindViewHolder uses, so a toggled row matches a freshly bound one.
     */
    private void setItemSelected(SelectedRow row,boolean isSelected){
            int id = row.item.id;
            if (isSelected) {
                selected.put(id,isSelected);
                row.checkBox.setChecked(true);
                row.rowView.setBackgroundColor(0x14000000);
            } else {
                selected.delete(id);
                row.checkBox.setChecked(false);
                row.rowView.setBackgroundColor(0);
            }
    }
    public void clearSelection() {
        // A new empty array plus notifyDataSetChanged makes every row rebind with size 0, which
        // hides all checkboxes and clears the tint.
        selected = new SparseBooleanArray();
        notifyDataSetChanged();

    }

    /**
     * Only this row's views change; other visible rows pick up the checkbox visibility rule on
     * their next bind.
     */
    public void toggleSelection(SelectedRow row){
        int id = row.item.id;
        // SparseBooleanArray.get returns false for an absent key, so an unselected id flips to
        // true.
        boolean isSelected = !selected.get(id);
        setItemSelected(row,isSelected);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        DictionaryItem item = items.get(position);
        ViewHolder holder = (ViewHolder) holder1;
        holder.favoriteIcon.setVisibility(item.iconRes == 1?View.VISIBLE:View.GONE);
        holder.noteIcon.setVisibility(item.starred?View.VISIBLE:View.GONE);
        holder.tagIcon.setVisibility(item.pinned?View.VISIBLE:View.GONE);
        // The else branch hides the container so a recycled holder does not keep a previous item's
        // category.
        if (Settings.isCategoryModeEnabled(context) && item.category != null) {
            holder.categoryContainer.setVisibility(View.VISIBLE);
            holder.categoryText.setText(item.category.name);
        } else {
            holder.categoryContainer.setVisibility(View.GONE);
        }
        // Positions are 0-based, so the first row shows "1".
        holder.positionText.setText(""+(position+1));
        String text = item.name;
        holder.titleText.setText(Helper.formatText(text));

        // sortIndex is treated as seconds since the epoch and scaled to milliseconds, e.g. 90
        // becomes 90000.
        long t1 = item.sortIndex * 1000L;
        long t2 = System.currentTimeMillis();

        Date time1 = new Date(t1);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(time1);

        Date time2 = new Date(t2);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(time2);

        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);


        String date_string;
        // Same calendar day shows only the clock time, e.g. 14:05 in 12-hour mode gives "02:05 pm"
        // once lowercased. Same year but another day shows "dd MMMM". Another year adds the year
        // as "MMMM dd, yyyy". All patterns use the default locale and are lowercased with English
        // rules.
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    date_string = new SimpleDateFormat(Settings.is24HourFormat(context)?"HH:mm":"hh:mm a").format(calendar1.getTime()).toLowerCase(Locale.ENGLISH);
                } else {
                    date_string = new SimpleDateFormat("dd MMMM").format(calendar1.getTime()).toLowerCase(Locale.ENGLISH);
                }

            } else {
                date_string = new SimpleDateFormat("dd MMMM").format(calendar1.getTime()).toLowerCase(Locale.ENGLISH);
            }
        } else {
            date_string = new SimpleDateFormat("MMMM dd, yyyy").format(calendar1.getTime()).toLowerCase(Locale.ENGLISH);
        }
        holder.dateText.setText(date_string);
        holder.flagIcon.setVisibility(Settings.isTwoLanguageSupported(context)?View.VISIBLE:View.GONE);
        if (Settings.isTwoLanguageSupported(context)){
            // Level 0 shows the first language's flag; any other level shows the second language's
            // flag.
            holder.flagIcon.setImageDrawable(item.level== 0? FlagDrawableProvider.getFlagDrawable(context, Settings.getFirstLanguageCountryCode(context))
                    :FlagDrawableProvider.getFlagDrawable(context, Settings.getSecondLanguageCountryCode(context)));
        }
        // The delete listener keeps the position from bind time, not the row's position when it is
        // tapped.
        ItemClickListener itemClickListener = new ItemClickListener(this, item, position);
        holder.deleteButton.setOnClickListener(itemClickListener);

        // Any selection puts every row into checkbox mode; rows whose ids are absent show
        // unchecked.
        if (selected.size() > 0) {
            boolean isSelected = selected.get(item.id);
            holder.checkBoxContainer.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(isSelected);
            // Recycled holders would otherwise animate the checkbox from its previous item's
            // state.
            holder.checkBox.jumpDrawablesToCurrentState();
            holder.rowBackground.setBackgroundColor(isSelected?0x14000000:0);
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBoxContainer.setVisibility(View.GONE);
            holder.rowBackground.setBackgroundColor(0);
        }
        holder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built at click time from this holder's views, so the host can repaint exactly
                // this row through toggleSelection.
                SelectedRow row = new SelectedRow();
                row.item = item;
                row.checkBox = holder.checkBox;
                row.rowView = holder.rowBackground;
                listener.onItemClick(row);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SelectedRow row = new SelectedRow();
                row.item = item;
                row.checkBox = holder.checkBox;
                row.rowView = holder.rowBackground;
                listener.onItemLongClick(row);
                // Returning true consumes the long press, so the plain click listener below does
                // not also fire.
                return true;
            }
        });
        // Cheap on most binds because the holder skips styles it has already applied.
        holder.applyTextStyle(context,textStyle);
        holder.itemView.setLongClickable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, so a row that moved since binding reports its
                // current index; this can be NO_POSITION (-1) while the row is being removed.
                listener.onPositionClick(holder1.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params; attachToRoot is false because RecyclerView attaches
        // the view itself.
        View v = LayoutInflater.from(context).inflate(AppResources.LayoutRes.itemRow, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public SparseBooleanArray getSelectedItems(){
        // Returns the adapter's own array, so changes made through it change the selection
        // directly.
        return selected;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleText;
        TextView positionText, categoryText, dateText;
        ImageView deleteIcon, flagIcon, noteIcon, favoriteIcon, tagIcon, categoryIcon;
        LinearLayout deleteButton;
        CheckBox checkBox;
        View rowBackground, categoryContainer, checkBoxContainer;
        /**
         * -1 matches no style id, so the first applyTextStyle call always applies.
         */
        int appliedStyle =-1;

        public ViewHolder(View v) {
            super(v);
            titleText = v.findViewById(AppResources.IdRes.titleText);
            deleteIcon = v.findViewById(AppResources.IdRes.deleteIcon);
            deleteButton = v.findViewById(AppResources.IdRes.deleteButton);
            positionText = v.findViewById(AppResources.IdRes.positionText);
            rowBackground = v.findViewById(AppResources.IdRes.rowBackground);
            flagIcon = v.findViewById(AppResources.IdRes.flagIcon);
            noteIcon = v.findViewById(AppResources.IdRes.noteIcon);
            favoriteIcon = v.findViewById(AppResources.IdRes.favoriteIcon);
            tagIcon = v.findViewById(AppResources.IdRes.tagIcon);
            categoryContainer = v.findViewById(AppResources.IdRes.categoryContainer);
            categoryIcon = v.findViewById(AppResources.IdRes.categoryIcon);
            categoryText = v.findViewById(AppResources.IdRes.categoryText);
            checkBox = v.findViewById(AppResources.IdRes.checkBox);
            checkBoxContainer = v.findViewById(AppResources.IdRes.checkBoxContainer);
            dateText = v.findViewById(AppResources.IdRes.dateText);
        }
        /**
         * setTextAppearance may replace the title's color and typeface. Both are saved first and
         * restored afterwards, so only the style's other attributes, such as size, take effect. If
         * the same id is passed again, the method returns at once.
         */
        public void applyTextStyle(Context context, int styleResId) {
            // Skip re-apply if the style is already the same
            if (appliedStyle == styleResId) {
                return;
            }

            // Preserve old typeface and color
            Typeface oldTypeface = null;
            try {
                oldTypeface = titleText.getTypeface();
            } catch (Exception e) {
                // The failure is reported to Crashlytics. oldTypeface stays null, so the style's
                // own typeface is kept.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            ColorStateList oldColor = titleText.getTextColors();

            // The single-argument overload exists from API 23 (M); older devices need the Context
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleText.setTextAppearance(styleResId);
            } else {
                titleText.setTextAppearance(context, styleResId);
            }

            // Reapply old color
            titleText.setTextColor(oldColor);

            // Reapply old typeface if there was one
            if (oldTypeface != null) {
                titleText.setTypeface(oldTypeface);
            }

            // Cache the current style
            appliedStyle = styleResId;
        }
    }

    /**
     * Nothing is rebound here: visible rows keep the old style until they are bound again, when
     * the new id no longer matches their cached one.
     */
    public void refreshTextStyle() {
        textStyle = Settings.getTextAppearance(context);
    }
}
