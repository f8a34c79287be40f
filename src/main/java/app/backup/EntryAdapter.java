/*
 * Shows a list of Entry records as RecyclerView rows with a title, the note, a relative date,
 * flags and an optional category, and keeps a multi-selection of rows. Row events go out through
 * EntryActionListener. Tapping the row opens it. A long press or a tap on the check area hands a
 * SelectedEntry to the listener. The inner container starts a delete confirmation through
 * EntryClickListener. The listener answers with toggleSelection or clearSelection. Selection is
 * keyed by entry id, and check boxes show on every row while at least one entry is selected.
 */
package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import flags.FlagDrawableProvider;
import app.res.IdRes;
import app.res.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Selected rows, compared by the id stored in each SelectedEntry; onBindViewHolder reads this
     * list to draw checks and highlights.
     */
    private List<SelectedEntry> selectedEntries;
    List<Entry> entries;
    EntryActionListener listener;
    private int theme;

    public EntryAdapter(Context context, EntryActionListener listener, List<Entry> entries) {
        this.context = context;
        this.listener = listener;
        this.entries = entries;

        selectedEntries = new ArrayList<>();
        theme = Settings.getTextAppearance(context);
    }

    /**
     * Updates the list and that SelectedEntry's own check box and highlight view together, so only
     * that row changes without a rebind. The check containers of other rows stay as they were
     * until those rows are next bound.
     */
    private void setEntrySelected(SelectedEntry selectedEntry, boolean selected){
        if (selected){
            selectedEntries.add(selectedEntry);
            selectedEntry.checkBox.setChecked(true);

            selectedEntry.view.setBackgroundColor(0x14000000);
        }
        else {
            selectedEntries.remove(selectedEntry);
            selectedEntry.checkBox.setChecked(false);

            selectedEntry.view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void clearSelection() {
        // A new list is assigned instead of clearing the old one, so a list returned earlier by
        // getSelectedEntries keeps its contents. The full rebind then hides every check container.
        selectedEntries = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // entry.info and the note are read without null checks, so every bound entry needs both.
        final Entry entry = entries.get(position);
        final EntryViewHolder entryHolder = (EntryViewHolder) holder;

        entryHolder.flagIconA.setVisibility(entry.info.pinned ? View.VISIBLE : View.GONE);
        entryHolder.flagIconB.setVisibility(entry.info.hiddenFlag ? View.VISIBLE : View.GONE);

        if (Settings.isCategoryModeEnabled(context) && entry.info.category != null){
            entryHolder.extraView.setVisibility(View.VISIBLE);
            entryHolder.noteView.setText(entry.info.category.name);
        }
        else {
            entryHolder.extraView.setVisibility(View.GONE);
        }

        entryHolder.indexView.setText("" + (position + 1));
        entryHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
        entryHolder.contentView.setMaxLines(2);

        // Line breaks become spaces so the note fills the two-line ellipsized view.
        final String note = entry.getNote().replace("\n", " ");
        entryHolder.contentView.setText(note);

        entryHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        entryHolder.titleView.setMaxLines(2);

        final CharSequence name = Helper.formatText(entry.info.name);
        entryHolder.titleView.setText(name);

        // createdDate is in seconds. The long literal keeps the product from overflowing int,
        // which would happen above 2,147,483 seconds. The default -1 becomes one second before the
        // epoch.
        final long timeCreated = entry.getCreatedDate() * 1000L;
        long currentTime = System.currentTimeMillis();

        java.util.Date messageDate = new java.util.Date(timeCreated);
        java.util.Calendar requestCalendar = java.util.Calendar.getInstance();
        requestCalendar.setTime(messageDate);

        java.util.Date currentDate = new java.util.Date(currentTime);
        java.util.Calendar currentCalendar = java.util.Calendar.getInstance();
        currentCalendar.setTime(currentDate);

        int requestYear = requestCalendar.get(java.util.Calendar.YEAR);
        int requestMonth = requestCalendar.get(java.util.Calendar.MONTH);
        int requestDay = requestCalendar.get(java.util.Calendar.DAY_OF_MONTH);

        int currentYear = currentCalendar.get(java.util.Calendar.YEAR);
        int currentMonth = currentCalendar.get(java.util.Calendar.MONTH);
        int currentDay = currentCalendar.get(java.util.Calendar.DAY_OF_MONTH);

        String finalDate;

        // The same calendar day shows only the time, and the same year shows day and month name.
        // Other years add the year. The two inner else branches give the same format. Every result
        // is lower-cased, so a 12-hour time reads like "03:15 pm" in an English locale.
        if (requestYear == currentYear) {
            if (requestMonth == currentMonth) {
                if (requestDay == currentDay) {
                    SimpleDateFormat fmt;

                    boolean is24Format = Settings.is24HourFormat(context);
                    if (is24Format) {
                        fmt = new SimpleDateFormat("HH:mm");
                    } else {
                        fmt = new SimpleDateFormat("hh:mm a");
                    }

                    finalDate = fmt.format(requestCalendar.getTime()).toLowerCase();
                }
                else {
                    SimpleDateFormat fmt = new SimpleDateFormat("dd MMMM");
                    finalDate = fmt.format(requestCalendar.getTime()).toLowerCase();
                }
            }
            else {
                SimpleDateFormat fmt = new SimpleDateFormat("dd MMMM");
                finalDate = fmt.format(requestCalendar.getTime()).toLowerCase();
            }
        }
        else {
            SimpleDateFormat fmt = new SimpleDateFormat("MMMM dd, yyyy");
            finalDate = fmt.format(requestCalendar.getTime()).toLowerCase();
        }

        entryHolder.dateView.setText(finalDate);
        // The flag icon appears only in two-language mode. A status code of 0 shows the first
        // language's flag, and any other value shows the second's.
        entryHolder.statusIconA.setVisibility(Settings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);

        if (Settings.isTwoLanguageSupported(context)){
            entryHolder.statusIconA.setImageDrawable(entry.getStatusCode() == 0 ? FlagDrawableProvider.getFlagDrawable(context, Settings.getFirstLanguageCountryCode(context)) :
                    FlagDrawableProvider.getFlagDrawable(context, Settings.getSecondLanguageCountryCode(context)));
        }

        // The listener captures the bound position, which ConfirmDeleteListener uses to report the
        // removal.
        EntryClickListener clickListener = new EntryClickListener(this, entry, position);
        entryHolder.container.setOnClickListener(clickListener);

        // Checks are drawn only while some entry is selected. new SelectedEntry(id, null) works as
        // a lookup key because equality compares the id field alone. jumpDrawablesToCurrentState
        // skips the check box animation on recycled rows.
        if (selectedEntries.size() > 0){
            boolean isContains = selectedEntries.contains(new SelectedEntry(entry.getId(), null));
            entryHolder.checkContainer.setVisibility(View.VISIBLE);
            entryHolder.checkBox.setChecked(isContains);
            entryHolder.checkBox.jumpDrawablesToCurrentState();
            entryHolder.highlightView.setBackgroundColor(isContains ? 0x14000000 : Color.TRANSPARENT);
        }
        else {
            entryHolder.checkBox.setChecked(false);
            entryHolder.checkContainer.setVisibility(View.GONE);
            entryHolder.highlightView.setBackgroundColor(Color.TRANSPARENT);
        }

        entryHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry id goes into the position field, matching the selection list's keys.
                // The row's check box and highlight view are attached so toggleSelection can
                // update them directly.
                SelectedEntry selectedEntry = new SelectedEntry(entry.getId(), entry);
                selectedEntry.checkBox = entryHolder.checkBox;
                selectedEntry.view = entryHolder.highlightView;
                listener.onEntryMenuClicked(selectedEntry);
            }
        });

        entryHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectedEntry selectedEntry = new SelectedEntry(entry.getId(), entry);
                selectedEntry.checkBox = entryHolder.checkBox;
                selectedEntry.view = entryHolder.highlightView;

                listener.onEntryLongPressed(selectedEntry);

                return true;
            }
        });

        entryHolder.applyTheme(context, theme);
        entryHolder.itemView.setLongClickable(true);
        entryHolder.itemView.setClickable(true);

        entryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current place even after items above it were
                // removed without rebinding this row. It is -1 (NO_POSITION) while the row itself
                // is being removed.
                listener.onEntryOpened(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView =
                LayoutInflater.from(context).inflate(LayoutRes.entryListItem, parent, false);
        return new EntryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public int getSelectedCount() {
        return selectedEntries.size();
    }

    public List<SelectedEntry> getSelectedEntries() {
        return selectedEntries;
    }

    /**
     * Toggles by membership: an entry already in the list by id is removed and unchecked, and any
     * other entry is added and checked.
     */
    public void toggleSelection(SelectedEntry selectedEntry) {
        boolean selected = !selectedEntries.contains(selectedEntry);
        setEntrySelected(selectedEntry, selected);
    }

    private static class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public ImageView pinIcon;
        TextView titleView;
        public ImageView statusIconA, flagIconA, flagIconB;
        public TextView indexView, noteView, dateView;
        public View highlightView, extraView;
        LinearLayout container;
        ImageView iconView;
        CheckBox checkBox;
        View checkContainer;
        /**
         * The theme last applied to this holder; -1 means none yet, so the first bind always
         * applies the theme.
         */
        int lastTheme = -1;

        public EntryViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(IdRes.entryContent);
            titleView = itemView.findViewById(IdRes.entryTitle);
            iconView = itemView.findViewById(IdRes.entryIcon);
            container = itemView.findViewById(IdRes.entryContainer);
            indexView = itemView.findViewById(IdRes.entryIndex);
            highlightView = itemView.findViewById(IdRes.entryHighlight);

            statusIconA = itemView.findViewById(IdRes.entryStatusIcon);
            flagIconA = itemView.findViewById(IdRes.entryPinnedFlag);
            flagIconB = itemView.findViewById(IdRes.entryHiddenFlag);

            extraView = itemView.findViewById(IdRes.entryCategoryContainer);
            pinIcon = itemView.findViewById(IdRes.entryCategoryIcon);
            noteView = itemView.findViewById(IdRes.entryCategoryText);
            checkBox = itemView.findViewById(IdRes.entryCheckBox);
            checkContainer = itemView.findViewById(IdRes.entryCheckContainer);

            dateView = itemView.findViewById(IdRes.entryDate);
        }

        /**
         * Reapplies the text appearance only when the theme differs from the last one applied. The
         * current typeface and text colors are saved first and restored afterwards, so those two
         * keep their values while the appearance's other attributes take effect. A failure while
         * reading the typeface is reported to Crashlytics, and the typeface is then left as the
         * appearance set it.
         */
        public void applyTheme(Context context, int theme) {
            if (lastTheme == theme){
                return;
            }

            Typeface tf = null;

            try {
                tf = contentView.getTypeface();
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            ColorStateList colorStateList = contentView.getTextColors();

            // The overload without a Context exists only from API 23 (M); older versions use the
            // deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                contentView.setTextAppearance(theme);
            }
            else {
                //noinspection deprecation
                contentView.setTextAppearance(context, theme);
            }

            contentView.setTextColor(colorStateList);

            if (tf != null){
                contentView.setTypeface(tf);
            }

            lastTheme = theme;
        }
    }

    /**
     * Callbacks the adapter raises for row events; ConfirmDeleteListener calls canSelectEntry with
     * true before a confirmed delete.
     */
    public interface EntryActionListener{
        void onSelectionChanged(int count);
        void onEntryMenuClicked(SelectedEntry entryMenuItem);
        void onEntryOpened(int position);
        void onEntryLongPressed(SelectedEntry selectedEntry);
        boolean canSelectEntry(Entry entry, boolean isSelection);
    }

    /**
     * Only reloads the theme id. Rows change as they are next bound, when applyTheme sees a
     * different value.
     */
    public void refreshTheme() {
        theme = Settings.getTextAppearance(context);
    }

    /**
     * Selection record for one row. As the adapter fills it, position holds the entry id, and
     * checkBox and view are the row widgets to update.
     */
    public static class SelectedEntry {
        public Entry entry;
        public CheckBox checkBox;
        public int position;
        public View view;

        public SelectedEntry() {
        }

        public SelectedEntry(int position, Entry entry) {
            this.position = position;
            this.entry = entry;
        }

        /**
         * Hash and equality use position alone, so records built for the same id are
         * interchangeable in lists, whatever entry or widgets they carry.
         */
        @Override
        public int hashCode() {
            return position;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            final SelectedEntry other = (SelectedEntry) obj;
            return position == other.position;
        }
    }
}
