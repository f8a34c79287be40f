package app.backup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import app.res.IdRes;
import app.res.LayoutIds;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import flags.FlagDrawableProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    Context context;
    private SparseBooleanArray selectedItems;
    List<DictionaryItem> items;
    ActionListener listener;
    private int textStyle;

    public BookmarkAdapter(Context context, ActionListener listener, List<DictionaryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        selectedItems = new SparseBooleanArray();
        textStyle = Settings.getTextAppearance(context);
    }

    private void setItemSelected(SelectedItem item, boolean checked) {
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
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void toggleItem(SelectedItem item) {
        int id = item.item.id;
        setItemSelected(item, !selectedItems.get(id));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookmarkItem item = (BookmarkItem) items.get(position);

        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        viewHolder.pinIcon.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        viewHolder.visibilityIcon.setVisibility(item.starred ? View.VISIBLE : View.GONE);
        viewHolder.starIcon.setVisibility(item.hiddenFlag ? View.VISIBLE : View.GONE);

        if (Settings.isCategoryModeEnabled(context) && item.category != null) {
            viewHolder.secondaryRow.setVisibility(View.VISIBLE);
            viewHolder.secondaryText.setText(item.category.name);
        }

        viewHolder.numberText.setText(position + 1 + "");
        viewHolder.nameText.setText(Helper.formatName(item.name));
        viewHolder.countText.setText(item.visitCount + "");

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

        viewHolder.flagIcon.setVisibility(Settings.isTwoLanguageSupported(context) ? View.VISIBLE : View.GONE);

        if (Settings.isTwoLanguageSupported(context)) {
            viewHolder.flagIcon.setImageDrawable((item.level == 0 ?
                    FlagDrawableProvider.getDrawable(context, Settings.getFirstLanguageCountryCode(context)) :
                    FlagDrawableProvider.getDrawable(context, Settings.getSecondLanguageCountryCode(context))));
        }

        final DeleteClickListener deleteClickListener = new DeleteClickListener(BookmarkAdapter.this, item, position);
        viewHolder.rowContainer.setOnClickListener(deleteClickListener);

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
                SelectedItem selectedItem = new SelectedItem();
                selectedItem.item = item;
                selectedItem.checkBox = viewHolder.checkBox;
                selectedItem.row = viewHolder.rowBackground;
                listener.onItemCheckToggled(selectedItem);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectedItem selectedItem = new SelectedItem();
                selectedItem.item = item;
                selectedItem.checkBox = viewHolder.checkBox;
                selectedItem.row = viewHolder.rowBackground;
                listener.onItemLongPressed(selectedItem);
                return true;
            }
        });

        viewHolder.applyTextStyle(context, textStyle);

        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
                try {
                    face = nameText.getTypeface();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
                ColorStateList color = nameText.getTextColors();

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
        textStyle = Settings.getTextAppearance(context);
    }

    public class SelectedItem {
        public BookmarkItem item;
        public CheckBox checkBox;
        public View row;
    }

    public interface ActionListener
    {
        void onItemClick(int position);
        void onItemCheckToggled(SelectedItem item);
        void onItemLongPressed(SelectedItem item);
        long deleteBookmark(int id, boolean closeCursor);
        void onItemsCountChanged(int count);
    }
}
