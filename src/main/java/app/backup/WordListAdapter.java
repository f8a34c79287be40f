/*
 * Shows DictionaryItem rows with index, title, badges, optional category overlay, language flag
 * and a relative date. It also supports multi-select mode: while selectedItems is non-empty, every
 * row shows a checkbox overlay, and selected rows get a tinted background. Taps, long presses and
 * checkbox taps build a WordSelection or pass a position to the shared HistoryListener.
 * toggleSelection and setSelected update the selection and the visible checkbox directly, and
 * clearSelection rebinds every row. The delete control opens a confirmation flow through
 * WordDeleteListener and DeleteConfirmListener, which edit items and call notify methods on this
 * adapter.
 */
package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.AppResources;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import flags.FlagDrawableProvider;

public class WordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-private so WordDeleteListener and DeleteConfirmListener can reach the context,
     * listener and items list.
     */
    Context context;
    HistoryAdapter2.HistoryListener listener;
    List<DictionaryItem> items;
    /**
     * The live selection. Its size decides whether rows are drawn in selection mode.
     */
    private List<DictionaryItem> selectedItems;
    int textSizeIndex;

    public WordListAdapter(Context context, HistoryAdapter2.HistoryListener listener, List<DictionaryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        selectedItems = new ArrayList<>();
        textSizeIndex = Settings.getTextAppearance(context);
    }

    /**
     * Every child view is looked up once per inflated row.
     */
    public static class WordViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView indexLabel;
        public TextView titleView;
        public ImageView flagFirst;
        public ImageView iconView;
        public ImageView starredBadge;
        public ImageView pinnedBadge;
        public ImageView hiddenBadge;
        View overlayView;
        ImageView flagSecond;
        TextView languageLabel;
        public CheckBox checkBox;
        public View selectionOverlay;
        public TextView dateLabel;
        int appliedSize = -1;

        public WordViewHolder(View view) {
            super(view);
            rowView = view.findViewById(AppResources.IdRes.wordRow);
            indexLabel = view.findViewById(AppResources.IdRes.wordIndex);
            titleView = view.findViewById(AppResources.IdRes.wordTitle);
            flagFirst = view.findViewById(AppResources.IdRes.wordFlagFirst);
            iconView = view.findViewById(AppResources.IdRes.wordIcon);
            starredBadge = view.findViewById(AppResources.IdRes.wordStarredBadge);
            pinnedBadge = view.findViewById(AppResources.IdRes.wordPinnedBadge);
            hiddenBadge = view.findViewById(AppResources.IdRes.wordHiddenBadge);
            overlayView = view.findViewById(AppResources.IdRes.wordOverlay);
            flagSecond = view.findViewById(AppResources.IdRes.wordFlagSecond);
            languageLabel = view.findViewById(AppResources.IdRes.wordLanguage);
            checkBox = view.findViewById(AppResources.IdRes.wordCheckBox);
            selectionOverlay = view.findViewById(AppResources.IdRes.wordSelectionOverlay);
            dateLabel = view.findViewById(AppResources.IdRes.wordDate);
        }

        /**
         * Restyles the title only when the index differs from the last one applied. It saves the
         * colours and typeface and restores them after setTextAppearance, so only the style's
         * other attributes take effect. If reading the typeface throws, the exception is recorded.
         */
        public void applyTextAppearance(Context context, int textSizeIndex) {
            if (appliedSize != textSizeIndex) {
                Typeface typeface = null;
                try {
                    typeface = this.titleView.getTypeface();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                ColorStateList color = this.titleView.getTextColors();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    titleView.setTextAppearance(textSizeIndex);
                } else {
                    titleView.setTextAppearance(context, textSizeIndex);
                }
                this.titleView.setTextColor(color);
                if (typeface != null) {
                    this.titleView.setTypeface(typeface);
                }
                appliedSize = textSizeIndex;
            }
        }
    }

    /**
     * Changes the selection and the given row's checkbox and background at once, without a rebind.
     * Adding does not check for duplicates, so callers must pass true only for items that are not
     * yet selected. The null checks allow a selection without views.
     */
    private void setSelected(WordSelection selection, boolean selected) {
        if (selected) {
            selectedItems.add(selection.item);
            if (selection.checkBox != null) selection.checkBox.setChecked(true);
            // The same highlight colour onBindViewHolder gives selected rows, and 0x0 clears it.
            if (selection.rowView != null) selection.rowView.setBackgroundColor(0x14000000);
        } else {
            selectedItems.remove(selection.item);
            if (selection.checkBox != null) selection.checkBox.setChecked(false);
            if (selection.rowView != null) selection.rowView.setBackgroundColor(0x0);
        }
    }

    /**
     * Carries the item together with its row's checkbox and row view, so listener callbacks can
     * pass it back to toggleSelection.
     */
    public static class WordSelection {
        public DictionaryItem item;
        public CheckBox checkBox;
        public View rowView;
    }

    /**
     * Replaces the list rather than emptying it, so a list returned earlier by getSelectedItems
     * keeps its old contents. Every row is rebound, which leaves selection mode.
     */
    public void clearSelection() {
        selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void toggleSelection(WordSelection selection) {
        // Membership is tested with a new DictionaryItem built from the id, so the result depends
        // on DictionaryItem's equals.
        setSelected(selection, !selectedItems.contains(new DictionaryItem(selection.item.id)));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final DictionaryItem item = items.get(position);
        final WordViewHolder viewHolder = ((WordViewHolder) holder);

        viewHolder.pinnedBadge.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        viewHolder.starredBadge.setVisibility(item.starred ? View.VISIBLE : View.GONE);
        viewHolder.hiddenBadge.setVisibility(item.hiddenFlag ? View.VISIBLE : View.GONE);
        // The category overlay needs both the setting and a category. Its name is written into
        // languageLabel.
        if (Settings.isCategoryModeEnabled(context) && item.category != null) {
            viewHolder.overlayView.setVisibility(View.VISIBLE);
            viewHolder.languageLabel.setText(item.category.name);
        } else {
            viewHolder.overlayView.setVisibility(View.GONE);
        }
        // The index is 1-based: position 0 shows "1".
        viewHolder.indexLabel.setText("" + (1 + position));
        viewHolder.titleView.setText(Helper.formatText(item.name));

        // groupId is read as seconds since the epoch. The 1000L factor keeps the product in long
        // range.
        long epoch = item.groupId * 1000L;
        long now = System.currentTimeMillis();

        SimpleDateFormat sdf;
        Date dd = new Date(epoch);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(dd);
        dd = new Date(now);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(dd);

        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);

        String timeStr;
        // The same day shows the time using the 24-hour setting, the same year shows day and
        // month, and other years show the full date, all lower-cased with English rules.
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    sdf = new SimpleDateFormat(Settings.is24HourFormat(context) ? "HH:mm" : "hh:mm a");
                    timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
                } else {
                    sdf = new SimpleDateFormat("dd MMMM");
                    timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
                }
            } else {
                sdf = new SimpleDateFormat("dd MMMM");
                timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
            }
        } else {
            sdf = new SimpleDateFormat("MMMM dd, yyyy");
            timeStr = sdf.format(c1.getTime()).toLowerCase(Locale.ENGLISH);
        }
        viewHolder.dateLabel.setText(timeStr);

        // The language flag appears only when two languages are supported. Level 0 uses the first
        // language's country flag, and any other level uses the second's.
        viewHolder.iconView.setVisibility(Settings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);
        if (Settings.isTwoLanguageSupported(context)) {
            viewHolder.iconView.setImageDrawable(item.level == 0 ? FlagDrawableProvider.getFlagDrawable(context, Settings.getFirstLanguageCountryCode(context)) : FlagDrawableProvider.getFlagDrawable(context, Settings.getSecondLanguageCountryCode(context)));
        }
        // The position is fixed at bind time and used later when the confirmed delete removes the
        // row.
        viewHolder.flagFirst.setOnClickListener(new WordDeleteListener(this, item, position));

        // While anything is selected, every row shows its checkbox. Membership uses the same
        // id-based probe as toggleSelection.
        if (selectedItems.size() > 0) {
            boolean isSelected = selectedItems.contains(new DictionaryItem(item.id));
            viewHolder.selectionOverlay.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(isSelected);
            // Skips the checkbox animation, so a recycled row shows its state at once.
            viewHolder.checkBox.jumpDrawablesToCurrentState();
            viewHolder.rowView.setBackgroundColor(isSelected ? 0x14000000 : 0x0);
        } else {
            // Outside selection mode the checkbox, overlay and background are reset so recycled
            // rows carry nothing over.
            viewHolder.checkBox.setChecked(false);
            viewHolder.selectionOverlay.setVisibility(View.GONE);
            viewHolder.rowView.setBackgroundColor(0x0);
        }

        // The handler is built on each bind so it captures this row's item and views.
        viewHolder.selectionOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WordSelection selection = new WordSelection();
                selection.item = item;
                selection.checkBox = viewHolder.checkBox;
                selection.rowView = viewHolder.rowView;
                listener.onCheckClick(selection);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WordSelection selection = new WordSelection();
                selection.item = item;
                selection.checkBox = viewHolder.checkBox;
                selection.rowView = viewHolder.rowView;
                listener.onItemLongClick(selection);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

        viewHolder.applyTextAppearance(context, textSizeIndex);

        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap reports the holder's current adapter position as a delete request.
                listener.onItemDeleteRequest(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.wordItem, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public List<DictionaryItem> getSelectedItems() {
        // Returns the live list, not a copy; later selection changes show in it until
        // clearSelection replaces it.
        return selectedItems;
    }

    public void refreshTextSize() {
        // Only re-reads the setting; visible rows restyle when they are next bound.
        textSizeIndex = Settings.getTextAppearance(context);
    }
}
