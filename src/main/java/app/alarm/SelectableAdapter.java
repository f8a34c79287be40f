/*
 * Binds each HistoryItem into an inflated row: a checkbox carrying the title and ticked when the
 * item's id is set in the selections map, plus a count and a colour swatch. A row click flips that
 * id's entry and reports the position to the SelectionListener. With setSelectable(true), the map
 * is emptied first, so at most the clicked id stays ticked. Callers read the outcome through
 * getSelections, which returns the adapter's own live map.
 */
package app.alarm;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.backup.HistoryItem;
import app.res.IdRes;
import app.res.LayoutRes;

/**
 * A check list of bookmark lists or categories (title, count and colour); the checked rows are kept by id.
 */
public class SelectableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SelectionListener {
        void onChoiceChanged(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position);
    }

    private final Context context;
    private final SelectionListener listener;
    private final List<HistoryItem> items;
    /**
     * Keyed by item id, not position. Unticking stores false instead of deleting the key, so
     * size() also counts ids that were ticked and later unticked.
     */
    private final SparseBooleanArray selections = new SparseBooleanArray();
    // (guess) a selectable list keeps one row checked at a time
    private boolean selectable;

    public SelectableAdapter(Context context, SelectionListener listener, List<HistoryItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    public SparseBooleanArray getSelections() {
        return selections;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(LayoutRes.selectableItem, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        CheckBox check = holder.itemView.findViewById(IdRes.selectableCheck);
        check.setText(item.title);
        check.setChecked(selections.get(item.id));
        ((TextView) holder.itemView.findViewById(IdRes.selectableCount)).setText(String.valueOf(item.count));
        View color = holder.itemView.findViewById(IdRes.selectableColor);
        // A colour of -1 hides the swatch but keeps its space, because the row uses INVISIBLE
        // rather than GONE.
        color.setVisibility(item.color == -1 ? View.INVISIBLE : View.VISIBLE);
        color.setBackgroundColor(item.color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so a row that moved after binding still maps to
            // its current item.
            int pos = holder.getAdapterPosition();
            int id = items.get(pos).id;
            // The new value is computed before the clear. In single mode, clicking the row that is
            // already ticked therefore unticks it and leaves no row ticked.
            boolean checked = !selections.get(id);
            if (selectable) {
                selections.clear();
                // notifyDataSetChanged redraws the rows that lost their tick; the
                // notifyItemChanged below covers the clicked row in both modes.
                notifyDataSetChanged();
            }
            selections.put(id, checked);
            notifyItemChanged(pos);
            listener.onChoiceChanged(this, pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
