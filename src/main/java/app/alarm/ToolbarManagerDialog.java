/*
 * Lists the available toolbar menu items, in the order MenuItems.sortItems gives, as draggable
 * rows in a DragListView, each with a visibility tick. OK writes each row's position in the
 * adapter's current order and its tick to Settings, reloads MenuItems and calls onSave. Cancel
 * writes nothing, but it still reloads MenuItems and calls onCancel. Both buttons then dismiss the
 * plain Dialog that holds the inflated layout.
 */
package app.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravolor.mainmodel.helper.Settings;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

import app.backup.MenuItem2;
import app.backup.MenuItems;
import app.res.IdRes;
import app.res.LayoutRes;
import tabs.TabAdapter;
import tabs.TabItem;

/**
 * The order and visibility of the word page's toolbar items: drag to reorder, untick to move an item to the overflow
 * menu. Saved on OK; the listener is told either way.
 */
public class ToolbarManagerDialog extends DialogFragment {

    public interface ToolbarListener {
        void onSave();

        void onCancel();
    }

    private ToolbarListener listener;

    public static ToolbarManagerDialog newInstance() {
        return new ToolbarManagerDialog();
    }

    public void setListener(ToolbarListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(LayoutRes.toolbarManagerDialog, null);
        List<MenuItem2> items = MenuItems.buildItems(requireActivity());
        MenuItems.sortItems(items);
        List<TabItem> rows = new ArrayList<>();
        for (MenuItem2 item : items) {
            // Items that are not available get no row, so OK never rewrites their saved order or
            // state.
            if (item.isAvailable()) {
                rows.add(new TabItem(item.id, getString(item.labelRes), item.iconRes, true, item.isEnabled()));
            }
        }
        final DragListView list = view.findViewById(IdRes.tabList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is fetched back from the list on OK, so its item list, as rearranged by
        // dragging, is what decides the saved order.
        list.setAdapter(new TabAdapter(rows, LayoutRes.tabListItem, IdRes.dragHandle, true, getContext()), true);
        list.setCanDragHorizontally(false);
        list.setCustomDragItem(new TabItem.DragItem(getContext(), LayoutRes.tabListItem));

        view.findViewById(IdRes.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orders are numbered from 0 among the shown rows only. Example: three rows
                // dragged into the order B, A, C save orders 0, 1 and 2 for B, A and C.
                int order = 0;
                for (TabItem row : ((TabAdapter) list.getAdapter()).getItemList()) {
                    Settings.saveToolbarItemOrderId(requireActivity(), row.id, order++);
                    Settings.setToolbarItemState(requireActivity(), row.id, row.isVisible());
                }
                MenuItems.reload(requireActivity());
                if (listener != null) listener.onSave();
                dismiss();
            }
        });
        view.findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MenuItems is reloaded on both paths, so after either button it reflects whatever
                // Settings now holds.
                MenuItems.reload(requireActivity());
                if (listener != null) listener.onCancel();
                dismiss();
            }
        });
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(view);
        return dialog;
    }
}
