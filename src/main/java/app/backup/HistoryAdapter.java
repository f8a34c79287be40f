/*
 * Shows DictionaryItem rows in a RecyclerView and picks the layout from each item's order value.
 * Items whose order equals DictionaryItem.typeIdiom are cast to BookmarkItem and bound by
 * ItemViewHolder, with number, visit count, date and flag. All other items go to WordViewHolder,
 * which binds category rows and word rows. Both holders share one SparseBooleanArray of selected
 * item ids, and once it holds any entry every bound row shows its checkbox. Taps, long presses and
 * checkbox taps go to the Listener; for selection they arrive as an ItemSelection that
 * toggleSelection can repaint in place.
 */
package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.LayoutIds;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import flags.FlagDrawableProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    Context context;
    /**
     * Maps item id to true. Deselecting deletes the key, so size() equals the number of selected
     * ids, and a nonzero size is what switches rows into selection mode.
     */
    private SparseBooleanArray selectedItems;
    List<DictionaryItem> items;
    Listener listener;
    /**
     * A text appearance style id read from Settings in the constructor and again only in
     * reloadPreferences.
     */
    private int textStyle;
    private String query = "";

    public HistoryAdapter(Context context, Listener listener, List<DictionaryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        textStyle = Settings.getTextAppearance(context);
    }

    /**
     * Updates the map and repaints only the views carried in the ItemSelection, with no adapter
     * notification. Other rows show or hide their checkboxes only at their next bind.
     */
    private void setItemSelected(ItemSelection item, boolean checked) {
        int id = item.item.id;
        if (checked) {
            selectedItems.put(id, checked);
            item.checkBox.setChecked(true);
            item.row.setBackgroundColor(0x14000000);
        } else {
            selectedItems.delete(id);
            item.checkBox.setChecked(false);
            item.row.setBackgroundColor(0x00000000);
        }
    }

    public void clearSelection() {
        // A new map replaces the old one, so an array obtained earlier from getSelectedItems keeps
        // the old ids. The full rebind then hides every checkbox.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleSelection(ItemSelection item) {
        int id = item.item.id;
        // An id missing from the map reads as false, so the first toggle selects the item.
        setItemSelected(item, !selectedItems.get(id));
    }

    public void setQuery(String query) {
        // Null is stored as empty text, which highlight treats as no match. Nothing is redrawn
        // here, so rows keep their old bold text until they are bound again.
        this.query = query == null ? "" : query;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's order value is the view type that onCreateViewHolder switches on.
        return items.get(position).order;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Word and category rows bind themselves. Any other holder is an ItemViewHolder, whose
        // item must be a BookmarkItem or the cast below throws ClassCastException.
        if (holder instanceof WordViewHolder) {
            ((WordViewHolder) holder).bind(items.get(position));
            return;
        }
        final BookmarkItem item = (BookmarkItem) items.get(position);

        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        viewHolder.pinIcon.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        viewHolder.visibilityIcon.setVisibility(item.starred ? View.VISIBLE : View.GONE);
        viewHolder.starIcon.setVisibility(item.hiddenFlag ? View.VISIBLE : View.GONE);

        if (Settings.isCategoryModeEnabled(context) && item.category != null) {
            viewHolder.secondaryRow.setVisibility(View.VISIBLE);
            viewHolder.secondaryText.setText(item.category.name);
        } else {
            viewHolder.secondaryRow.setVisibility(View.GONE);
        }

        // Rows are numbered from 1 by adapter position, so the number changes as rows move.
        viewHolder.numberText.setText(position + 1 + "");
        viewHolder.nameText.setText(Helper.formatText(item.name));
        viewHolder.countText.setText(item.visitCount + "");

        // The cast to long happens before the multiplication, so a seconds value near the int
        // limit still converts to milliseconds without overflow.
        long unixTimestamp = (long) item.createdSeconds * 1000L;
        long currentMilis = System.currentTimeMillis();
        Date date = new Date(unixTimestamp);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Date date2 = new Date(currentMilis);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int year2 = cal2.get(Calendar.YEAR);
        int month2 = cal2.get(Calendar.MONTH);
        int day2 = cal2.get(Calendar.DAY_OF_MONTH);

        // Time only for today, day and month within the current year, full date otherwise
        String formattedDate;
        // The creation date is compared with today's year, month and day in the default time zone.
        // Today shows only the time, as 24-hour or 12-hour with am/pm depending on Settings. Any
        // other day in the same year shows day and month. Other years also show the year. Every
        // result is lowercased, so month names and am/pm come out in lower case.
        if (year == year2) {
            if (month == month2) {
                if (day == day2) {
                    formattedDate = new SimpleDateFormat((Settings.is24HourFormat(context)?"HH:mm":"hh:mm a")).format(cal.getTime()).toLowerCase();
                } else {
                    formattedDate = new SimpleDateFormat("dd MMMM").format(cal.getTime()).toLowerCase();
                }
            } else {
                formattedDate = new SimpleDateFormat("dd MMMM").format(cal.getTime()).toLowerCase();
            }
        } else {
            formattedDate = new SimpleDateFormat("MMMM dd, yyyy").format(cal.getTime()).toLowerCase();
        }

        viewHolder.timeText.setText(formattedDate);

        // The flag appears only with two-language support: level 0 uses the first language's
        // country code, and any other level uses the second.
        viewHolder.flagIcon.setVisibility(Settings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);

        if (Settings.isTwoLanguageSupported(context)) {
            viewHolder.flagIcon.setImageDrawable((item.level == 0 ?
                    FlagDrawableProvider.getFlagDrawable(context, Settings.getFirstLanguageCountryCode(context)) :
                    FlagDrawableProvider.getFlagDrawable(context, Settings.getSecondLanguageCountryCode(context))));
        }

        final DeleteClickListener deleteClickListener = new DeleteClickListener(HistoryAdapter.this, item, position);
        viewHolder.rowContainer.setOnClickListener(deleteClickListener);

        // Because this checks the shared map's size, all rows enter or leave selection mode
        // together. jumpDrawablesToCurrentState sets the checkbox directly, without the check
        // animation, when a recycled row is rebound.
        if (selectedItems.size() > 0) {
            final boolean isSelected = selectedItems.get(item.id);
            viewHolder.checkContainer.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(isSelected);
            viewHolder.checkBox.jumpDrawablesToCurrentState();
            viewHolder.rowBackground.setBackgroundColor(isSelected ? 0x14000000 : 0x00000000);
        } else {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkContainer.setVisibility(View.GONE);
            viewHolder.rowBackground.setBackgroundColor(0x00000000);
        }

        viewHolder.checkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new ItemSelection holding this row's live checkbox and
                // background, so toggleSelection can repaint them without a rebind.
                ItemSelection selectedItem = new ItemSelection();
                selectedItem.item = item;
                selectedItem.checkBox = viewHolder.checkBox;
                selectedItem.row = viewHolder.rowBackground;
                listener.onSelectionClicked(selectedItem);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ItemSelection selectedItem = new ItemSelection();
                selectedItem.item = item;
                selectedItem.checkBox = viewHolder.checkBox;
                selectedItem.row = viewHolder.rowBackground;
                listener.onItemLongClicked(selectedItem);
                return true;
            }
        });

        // Re-applied on every bind, but the holder does real work only when the style differs from
        // the one it last applied.
        viewHolder.applyTextStyle(context, textStyle);

        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than taken from the bind, so
                // it follows rows that moved after binding.
                listener.onItemClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != DictionaryItem.typeIdiom) {
            // Every type except typeIdiom gets a WordViewHolder: typeUnknown uses the wordItem
            // layout and every other type uses historyItem. Only typeIdiom gets the bookmark_item
            // layout.
            return new WordViewHolder(LayoutInflater.from(context).inflate(viewType == DictionaryItem.typeUnknown ? LayoutRes.wordItem : LayoutRes.historyItem, parent, false));
        }
        View view = LayoutInflater.from(context).inflate(LayoutIds.bookmark_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon;
        TextView nameText;
        LinearLayout rowContainer;
        TextView numberText;
        View rowBackground;
        ImageView flagIcon;
        TextView countText;
        View checkContainer;
        CheckBox checkBox;
        ImageView markIcon;
        TextView timeText;
        ImageView starIcon;
        ImageView pinIcon;
        ImageView visibilityIcon;
        View secondaryRow;
        TextView secondaryText;
        ImageView secondaryIcon;

        /**
         * Starts at -1 so the first applyTextStyle call always applies the style.
         */
        int lastTextStyle = -1;

        public ItemViewHolder(View view) {
            super(view);
            this.nameText = (TextView) view.findViewById(IdRes.name);
            this.typeIcon = (ImageView) view.findViewById(IdRes.type_icon);
            this.rowContainer = (LinearLayout) view.findViewById(IdRes.row_container);
            this.numberText = (TextView) view.findViewById(IdRes.number);
            this.rowBackground = view.findViewById(IdRes.row_background);
            this.flagIcon = (ImageView) view.findViewById(IdRes.flag);
            this.visibilityIcon = (ImageView) view.findViewById(IdRes.visibility_icon);
            this.pinIcon = (ImageView) view.findViewById(IdRes.pin_icon);
            this.starIcon = (ImageView) view.findViewById(IdRes.star_icon);
            this.secondaryRow = view.findViewById(IdRes.secondary_row);
            this.secondaryIcon = (ImageView) view.findViewById(IdRes.secondary_icon);
            this.secondaryText = (TextView) view.findViewById(IdRes.secondary_text);
            this.checkBox = (CheckBox) view.findViewById(IdRes.check_box);
            this.checkContainer = view.findViewById(IdRes.check_container);
            this.markIcon = (ImageView) view.findViewById(IdRes.mark_icon);
            this.countText = (TextView) view.findViewById(IdRes.count);
            this.timeText = (TextView) view.findViewById(IdRes.time);
        }

        public void applyTextStyle(Context context, int textStyle) {
            if (lastTextStyle != textStyle) {
                Typeface face = null;
                // The typeface and text colours are saved before setTextAppearance and put back
                // after it, so the style changes the remaining text attributes while the row keeps
                // its font and colours. A failure while reading the typeface is recorded to
                // Crashlytics, and the font is then left as the style sets it.
                try {
                    face = nameText.getTypeface();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                ColorStateList color = nameText.getTextColors();

                // setTextAppearance(int) exists only from API 23 (M), so older devices use the
                // form that takes a Context.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    nameText.setTextAppearance(context, textStyle);
                } else {
                    nameText.setTextAppearance(textStyle);
                }
                nameText.setTextColor(color);

                if(face!=null) {
                    nameText.setTypeface(face);
                }

                lastTextStyle = textStyle;
            }
        }
    }

    public void reloadPreferences() {
        // Holders pick up the new style at their next bind, because it then differs from their
        // lastTextStyle.
        textStyle = Settings.getTextAppearance(context);
    }

    public class ItemSelection {
        public DictionaryItem item;
        public CheckBox checkBox;
        public View row;
    }

    public interface Listener
    {
        void onItemClicked(int position);
        void onSelectionClicked(ItemSelection item);
        void onItemLongClicked(ItemSelection item);
        long deleteItem(int id, boolean closeCursor);
        void onCountChanged(int count);
        void onItemInfoClicked(DictionaryItem item);
        void onItemStateChanged(DictionaryItem item);
    }

    /** The other rows: a word (with its favourite star and bookmark-list button), a letter, a category. */
    class WordViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView secondaryText;
        ImageView typeIcon;
        ImageView flagIcon;
        ImageView starIcon;
        ImageView markIcon;
        ImageView pinIcon;
        ImageView noteIcon;
        View checkContainer;
        CheckBox checkBox;
        View rowBackground;

        WordViewHolder(View view) {
            super(view);
            nameText = view.findViewById(IdRes.name);
            secondaryText = view.findViewById(IdRes.secondary_text);
            typeIcon = view.findViewById(IdRes.type_icon);
            flagIcon = view.findViewById(IdRes.flag);
            starIcon = view.findViewById(IdRes.star_icon);
            markIcon = view.findViewById(IdRes.mark_icon);
            pinIcon = view.findViewById(IdRes.pin_icon);
            noteIcon = view.findViewById(IdRes.visibility_icon);
            checkContainer = view.findViewById(IdRes.check_container);
            checkBox = view.findViewById(IdRes.check_box);
            rowBackground = view.findViewById(IdRes.row_background);
        }

        /**
         * Category rows (CategoryIcons) show their icon and total count and stop there. For other
         * items, the flag, star, mark and selection parts below are bound only when the layout has
         * no type_icon view.
         */
        void bind(final DictionaryItem item) {
            nameText.setText(highlight(item.name));
            itemView.setOnClickListener(v -> listener.onItemClicked(getAdapterPosition()));
            if (item instanceof CategoryIcons) {
                typeIcon.setImageResource(CategoryIcons.getCategoryIcon(((CategoryIcons) item).first, false, context));
                secondaryText.setText(String.valueOf(((CategoryIcons) item).total));
                return;
            }
            if (typeIcon != null) {
                return;
            }
            secondaryText.setVisibility(Settings.isCategoryModeEnabled(context) && item.category != null ? View.VISIBLE : View.GONE);
            if (item.category != null) {
                secondaryText.setText(item.category.name);
            }
            flagIcon.setVisibility(Settings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);
            if (Settings.isTwoLanguageSupported(context)) {
                flagIcon.setImageDrawable(FlagDrawableProvider.getFlagDrawable(context, item.level == 0 ?
                        Settings.getFirstLanguageCountryCode(context) : Settings.getSecondLanguageCountryCode(context)));
            }
            // iconRes acts as the favourite flag: 1 is on and anything else is off. The listener
            // is told before the local value flips between 1 and 0, so it sees the state the row
            // had when tapped; the row is then rebound to show the flipped star.
            starIcon.setSelected(item.iconRes == 1);
            starIcon.setImageResource(item.iconRes == 1 ? Drawables.favoriteOn : Drawables.favoriteOff);
            starIcon.setOnClickListener(v -> {
                listener.onItemStateChanged(item);
                item.iconRes = item.iconRes == 1 ? 0 : 1;
                notifyItemChanged(getAdapterPosition());
            });
            // The mark icon is shown only when Settings.isFeatureEnabled passes for 5, and it is
            // drawn as selected when the item has at least one sense.
            markIcon.setVisibility(Settings.isFeatureEnabled(context, 5) ? View.VISIBLE : View.GONE);
            markIcon.setSelected(item.senses != null && item.senses.size() > 0);
            markIcon.setOnClickListener(v -> listener.onItemInfoClicked(item));
            pinIcon.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
            noteIcon.setVisibility(item.starred ? View.VISIBLE : View.GONE);

            // Uses the same selection rules as ItemViewHolder: the shared map's size decides
            // whether the checkbox shows, and the item id decides the tick and the row tint.
            boolean isSelected = selectedItems.get(item.id);
            checkContainer.setVisibility(selectedItems.size() > 0 ? View.VISIBLE : View.GONE);
            checkBox.setChecked(isSelected);
            rowBackground.setBackgroundColor(isSelected ? 0x14000000 : 0x00000000);
            checkContainer.setOnClickListener(v -> listener.onSelectionClicked(selection(item)));
            itemView.setOnLongClickListener(v -> {
                listener.onItemLongClicked(selection(item));
                return true;
            });
        }

        ItemSelection selection(DictionaryItem item) {
            ItemSelection selection = new ItemSelection();
            selection.item = item;
            selection.checkBox = checkBox;
            selection.row = rowBackground;
            return selection;
        }
    }

    /** The name with the searched text in bold. */
    CharSequence highlight(String name) {
        // A null name gives empty text, so the row shows nothing rather than failing.
        if (name == null) {
            return "";
        }
        // Only the first occurrence is bolded, matched without regard to case. Example: query
        // "cat" in "Concatenate" is found at index 3, so characters 3 to 6 are set in bold. An
        // empty query or no match returns the plain name.
        int start = query.isEmpty() ? -1 : name.toLowerCase().indexOf(query.toLowerCase());
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), 0);
        return text;
    }
}
