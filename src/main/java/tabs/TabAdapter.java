/*
 * Feeds a list of TabItem rows to a drag-and-drop list. Each row is inflated from the layout id
 * given to the constructor, and its check box edits the bound TabItem's visibility directly. The
 * public flags are for the owning screen to read: visibilityChanged turns true on the first
 * check-box change and stays true.
 */
package tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

import app.res.IdRes;

/**
 * The rows of the tab-visibility list: a check box that shows or hides the tab, and a handle to drag it.
 */
public class TabAdapter extends DragItemAdapter<TabItem, TabAdapter.Holder> {
    public boolean orderChanged;
    public boolean visibilityChanged;
    private final int layoutId;
    private final int handleId;
    private final boolean dragOnLongPress;
    private final Context context;

    public TabAdapter(List<TabItem> tabs, int layoutId, int handleId, boolean dragOnLongPress, Context context) {
        this.layoutId = layoutId;
        this.handleId = handleId;
        this.dragOnLongPress = dragOnLongPress;
        this.context = context;
        // Hands the list to DragItemAdapter, which keeps it as mItemList; rows are bound from it
        // by position.
        setItemList(tabs);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Keeps the library's own binding of the row before the tab's data is applied.
        super.onBindViewHolder(holder, position);
        final TabItem tab = mItemList.get(position);
        holder.title.setText(tab.title);
        holder.icon.setImageResource(tab.icon);
        // Rows are recycled, so the old listener, which is tied to another TabItem, is removed
        // first. Otherwise setChecked would flip that tab and set visibilityChanged.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(tab.isVisible());
        // Tabs that can't be hidden still show their state but can't be toggled.
        holder.checkBox.setEnabled(!tab.isLocked());
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> {
            tab.setVisible(checked);
            // Stays true even if the user toggles back; TabItem.isChanged compares against the
            // starting value instead.
            visibilityChanged = true;
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The page id serves as the stable row id while rows are dragged, so page ids must be
        // unique in the list.
        return mItemList.get(position).id;
    }

    class Holder extends DragItemAdapter.ViewHolder {
        final TextView title;
        final ImageView icon;
        final CheckBox checkBox;

        Holder(View view) {
            // An inner class, so it can pass the adapter's handle id and long-press setting to the
            // library holder.
            super(view, handleId, dragOnLongPress);
            title = view.findViewById(IdRes.tabTitle);
            icon = view.findViewById(IdRes.tabIcon);
            checkBox = view.findViewById(IdRes.tabCheckBox);
        }
    }
}
