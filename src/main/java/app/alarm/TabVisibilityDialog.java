/*
 * Builds a full-screen dialog where the user can drag tabs into a new order and change their
 * visibility, then saves the changes on OK. onCreateDialog gathers the tab items from Settings,
 * loads each saved position, sorts by it and hands the list to a TabAdapter inside a DragListView
 * through setupList. The adapter's visibilityChanged flag, and the orderChanged flag that the drag
 * listener sets, decide what the OK handler writes back. Cancel only dismisses. The optional
 * DismissListener is notified only on the OK path.
 */
package app.alarm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.Analytics;
import com.bravolor.mainmodel.helper.Settings;
import com.woxthebox.draglistview.DragListView;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringIds;
import tabs.TabAdapter;
import tabs.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabVisibilityDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog before setupList runs, and read later by the drag listener and
     * the OK handler.
     */
    DragListView dragListView;
    private DismissListener dismissListener;
    /**
     * Rebuilt on every onCreateDialog call and passed to the adapter, so each opening starts again
     * from the stored settings.
     */
    List<TabItem> tabs;

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Requires dragListView and tabs to be assigned first. The same row layout is given to the
     * adapter and to the custom drag item, so a dragged row looks like the rows in the list.
     */
    private void setupList() {
        dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        int resource = LayoutRes.tabListItem;
        TabAdapter adapter = new TabAdapter(tabs, resource, IdRes.dragHandle, true, getContext());
        dragListView.setAdapter(adapter, true);
        // Restricts dragging to vertical moves, which is all that reordering a single column
        // needs.
        dragListView.setCanDragHorizontally(false);

        dragListView.setCustomDragItem(new TabItem.DragItem(getContext(), resource));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(LayoutRes.tabVisibilityDialog, null);

        // The order of the adds below is only the starting order, because the later sort by saved
        // position decides the final order. Tab 1 is added without a feature check, so the list is
        // never empty.
        tabs = new ArrayList<>();
        if (Settings.isFeatureEnabled(getContext(), 9)) {
            tabs.add(new TabItem(9, getString(StringIds.tabTitle9), Drawables.tabIcon9, Settings.isSecondFeatureEnabled(getContext(), 9), Settings.isPageVisible(getContext(), 9)));
        }
        tabs.add(new TabItem(1, getString(StringIds.tabTitle1), Drawables.tabIcon1, Settings.isSecondFeatureEnabled(getContext(), 1), Settings.isPageVisible(getContext(), 1)));
        if (Settings.isFeatureEnabled(getContext(), 3)) {
            tabs.add(new TabItem(3, getString(StringIds.tabTitle3), Drawables.tabIcon3, Settings.isSecondFeatureEnabled(getContext(), 3), Settings.isPageVisible(getContext(), 3)));
        }
        if (Settings.isFeatureEnabled(getContext(), 5)) {
            tabs.add(new TabItem(5, getString(StringIds.tabTitle5), Drawables.tabIcon5, Settings.isSecondFeatureEnabled(getContext(), 5), Settings.isPageVisible(getContext(), 5)));
        }
        if (Settings.isFeatureEnabled(getContext(), 8)) {
            tabs.add(new TabItem(8, getString(StringIds.tabTitle8), Drawables.tabIcon8, Settings.isSecondFeatureEnabled(getContext(), 8), Settings.isPageVisible(getContext(), 8)));
        }
        if (Settings.isFeatureEnabled(getContext(), 2)) {
            tabs.add(new TabItem(2, getString(StringIds.tabTitle2), Drawables.tabIcon2, Settings.isSecondFeatureEnabled(getContext(), 2), Settings.isPageVisible(getContext(), 2)));
        }
        if (Settings.isFeatureEnabled(getContext(), 7)) {
            tabs.add(new TabItem(7, getString(StringIds.tabTitle7), Drawables.tabIcon7, Settings.isSecondFeatureEnabled(getContext(), 7), Settings.isPageVisible(getContext(), 7)));
        }
        if (Settings.isFeatureEnabled(getContext(), 10)) {
            tabs.add(new TabItem(10, getString(StringIds.tabTitle10), Drawables.tabIcon10, Settings.isSecondFeatureEnabled(getContext(), 10), Settings.isPageVisible(getContext(), 10)));
        }
        if (Settings.isFeatureEnabled(getContext(), 12)) {
            tabs.add(new TabItem(12, getString(StringIds.tabTitle12), Drawables.tabIcon12, Settings.isSecondFeatureEnabled(getContext(), 12), Settings.isPageVisible(getContext(), 12)));
        }
        if (Settings.isFeatureEnabled(getContext(), 11)) {
            tabs.add(new TabItem(11, getString(StringIds.tabTitle11), Drawables.tabIcon11, Settings.isSecondFeatureEnabled(getContext(), 11), Settings.isPageVisible(getContext(), 11)));
        }
        if (Settings.isFeatureEnabled(getContext(), 14)) {
            tabs.add(new TabItem(14, getString(StringIds.tabTitle14), Drawables.tabIcon14, Settings.isSecondFeatureEnabled(getContext(), 14), Settings.isPageVisible(getContext(), 14)));
        }

        for (TabItem i : tabs) {
            i.loadPosition(getContext());
        }

        // The comparator returns 1 when t1 has the larger position and -1 otherwise, giving
        // ascending order. For example, positions 3 and 1 return 1, so the position-1 tab comes
        // first.
        Collections.sort(tabs, new Comparator<TabItem>() {
            @Override
            public int compare(TabItem t1, TabItem t2) {
                return t1.position > t2.position ? 1 : -1;
            }
        });

        // The view must be found here, before setupList dereferences it.
        dragListView = (DragListView) view.findViewById(IdRes.tabList);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setClickable(true);
        setupList();

        // Any finished drag sets orderChanged, even one dropped back where it started. A save then
        // rewrites every position.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                super.onItemDragEnded(fromPosition, toPosition);
                try {
                    // mark the order as changed so it is saved on confirm
                    TabAdapter tabAdapter = (TabAdapter) dragListView.getAdapter();
                    tabAdapter.orderChanged = true;
                } catch (Exception ex) {
                }
            }
        });

        view.findViewById(IdRes.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabAdapter tabAdapter = (TabAdapter) dragListView.getAdapter();
                // Only unlocked items that report a change are written. Locked tabs keep their
                // stored visibility even if the list shows otherwise.
                if (tabAdapter.visibilityChanged) {
                    Analytics.logEvent(Analytics.AnalyticsScreen.TAB_VISIBILITY, Analytics.AnalyticsAction.CHANGED, getContext());
                    for (TabItem item : tabAdapter.getItemList()) {
                        if (!item.isLocked() && item.isChanged())
                            Settings.setPageVisibility(getContext(), item.id, item.isVisible());
                    }
                }
                if (tabAdapter.orderChanged) {
                    // Positions are stored 1-based in the adapter's current order, which reflects
                    // any drags. With three rows, the saved values are 1, 2 and 3 from top to
                    // bottom. These are the values loadPosition reads back on the next opening.
                    int i = 1;
                    for (TabItem item : tabAdapter.getItemList()) {
                        item.savePosition(getContext(), i++);
                    }
                }

                // Flags the activity for recreation, so the tab bar is rebuilt with the new order
                // and visibility.
                if (tabAdapter.visibilityChanged || tabAdapter.orderChanged) {
                    Settings.setRecreateActivity(getActivity(), true);
                }

                // Notifies the listener before dismissing. Cancel and outside taps skip this call.
                if (dismissListener != null)
                    dismissListener.onDismissed();
                dismiss();
            }
        });

        // Nothing is written here, so edits made in the adapter are discarded when the dialog
        // closes.
        view.findViewById(IdRes.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Analytics.logEvent(Analytics.AnalyticsScreen.TAB_VISIBILITY, Analytics.AnalyticsAction.OPENED, getContext());

        // The two -1 arguments are MATCH_PARENT, so the window fills the screen. A touch outside
        // closes the dialog the same way Cancel does, without saving.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(-1, -1);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Only the OK handler fires this listener, so it tells the caller that the settings may have
     * changed.
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
