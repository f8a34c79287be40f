/*
 * RecyclerView adapter that shows a list of MenuItem2 entries as icon-and-title cells and forwards
 * taps to an ItemListener. Each bind sets the icon, the title taken from descriptionRes, and
 * visibility from the hidden flag. The icon is then tinted from the item's tint field and the
 * click handlers are attached. A hidden item shows a progress bar instead of its icon and title,
 * and tapping that bar is reported as a button click, not an item click.
 */
package app.backup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.Layouts;
import app.res.ViewIds;

import com.bravolor.mainmodel.helper.Helper;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Callbacks for the three gestures handled in onBindViewHolder. The listener may be null, and
     * each handler checks for null before calling it.
     */
    public interface ItemListener {

        void onItemClick(MenuItem2 item, View view);
        void onItemButtonClick(MenuItem2 item);
        void onItemLongClick(MenuItem2 item);

    }

    private Context context;
    private List<MenuItem2> items;
    ItemListener listener;

    private int spanCount;

    public MenuAdapter(Context context, ItemListener listener, List<MenuItem2> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.spanCount = Helper.getSpanCount(this.context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MenuItem2 item = items.get(position);
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // The hidden flag switches between two states: hidden shows only the progress bar, and
        // visible shows only the icon and title.
        viewHolder.icon.setImageResource(item.iconRes);
        viewHolder.icon.setVisibility(item.isHidden()? View.GONE: View.VISIBLE);
        viewHolder.title.setVisibility(item.isHidden()? View.GONE: View.VISIBLE);
        viewHolder.progressBar.setVisibility(item.isHidden()? View.VISIBLE: View.GONE);
        viewHolder.title.setText(item.descriptionRes);

        // Change color
        if (item.tint == MenuItem2.ACCENT)
            viewHolder.icon.clearColorFilter();
        else if (item.tint == MenuItem2.NORMAL)
            viewHolder.icon.setColorFilter(Color.parseColor("#767676"));
        else viewHolder.icon.setColorFilter(item.tint);

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(item, viewHolder.itemView);
            }
        });

        viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemButtonClick(item);
                }
            }
        });

        // Long clicks are enabled and handled only for items marked clickable, such as every item
        // except FeedbackItem in the lists built by MenuItems.
        viewHolder.icon.setLongClickable(item.clickable);

        if (item.clickable)
            viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                        listener.onItemLongClick(item);

                    // Returning true consumes the long press.
                    return true;
                }
            });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(Layouts.toolbarMenuItem, parent, false);

        return new ItemViewHolder(view);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the child views of one cell so binding skips the repeated findViewById lookups.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ProgressBar progressBar;
        public TextView title;
        public View container;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(ViewIds.icon);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            container = itemView.findViewById(ViewIds.container);
            title = itemView.findViewById(ViewIds.title);
        }
    }

}
