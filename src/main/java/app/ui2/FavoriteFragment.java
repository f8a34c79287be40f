/*
 * Shows the saved favorites as a paged list with sorting, multi-select actions and menu shortcuts
 * to training, quiz and text-to-speech dialogs. In onCreate, a BackgroundTask loads the first page
 * into items, builds the adapter and restores the saved scroll position. After that, the scroll
 * listener runs loadRunnable on a new thread for each further page of 100 rows, and updateRunnable
 * merges that page on the UI thread. items, pendingItems, offset, hasMore and sortMode are shared
 * by these steps, and reloads reset them. Callbacks whose tabId differs from getTabId() keep the
 * list in step with changes made elsewhere, while actions taken here are forwarded through host.
 */
package app.ui2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.BookmarkDialog;
import analytics.Analytics;
import app.backup.BackupAdapter;
import app.backup.BookmarkFragment;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;
import tasks.BackgroundTask;
import androidx.appcompat.view.ActionMode;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.mainmodel.helper.training.TrainingSetupDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BookmarkFragment implements BackupAdapter.BackupActionListener {

    public static void reserved() {

    }
    /**
     * Built in loadTask's onPostExecute around the same items list, so later edits to items are
     * followed by a notify call on this adapter.
     */
    private BackupAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Cleared as soon as a page request starts, so only one request runs at a time. updateRunnable
     * sets it back only when the page was non-empty, so an empty page stops further paging.
     */
    private boolean hasMore; // pagination flag

    /**
     * Row offset passed to getFavorites. Each scroll-triggered load adds 100, reloads reset it to
     * 0, and a restored scroll position sets it to the page base.
     */
    private int offset;
    private BackgroundTask loadTask;
    /**
     * Worker-thread half of paging. It fills pendingItems and hands off to updateRunnable on the
     * UI thread.
     */
    private Runnable loadRunnable;
    private MenuItem defaultSortItem;
    private ActionMode actionMode;
    private MenuItem clearItem;
    private ImageView emptyIcon;
    private LinearLayout emptyLayout;

    /**
     * Value 0 to 3 chosen from the sort menu group and passed to every getFavorites call.
     */
    private int sortMode;
    private List<DictionaryItem> items;
    /**
     * Page fetched by loadRunnable, waiting for updateRunnable to merge it into items.
     */
    private List<DictionaryItem> pendingItems;

    private DictionaryDatabase repository;
    private Runnable updateRunnable;
    private MenuItem trainingItem;

    @Override
    public int getTabId() {
        // Compared with the tabId of incoming callbacks so that events raised by this tab are
        // ignored.
        return 3;
    }

    @Override
    public String getTitle() {
        return getString(StringIds.favoritesTitle);
    }


    /**
     * Same setup dialog as showTrainingSetManager, built with the favorites set but with 2 instead
     * of 1 as the second argument. A failure to show it is swallowed, and the analytics event is
     * logged either way.
     */
    private void showQuizSetManager() {
        try {
            TrainingSetupDialog.newInstanceWithSet(1, 2, new Set.FavoriteSet())
                    .show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.QUIZ, getContext());
    }


    private void showTrainingSetManager() {
        try {
            TrainingSetupDialog.newInstanceWithSet(1, 1, new Set.FavoriteSet())
                    .show(getFragmentManager(), "set_manager");
        } catch (Exception ignored) {
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.TRAINING, getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation runs only while isActive() is false. Because setActive(true) follows at
        // once, a second onCreate on the same instance keeps its list, offset and sort state and
        // does not start another load.
        if (isActive()) return;
        setActive(true);
        setHasOptionsMenu(true);
        sortMode = 0;
        offset = 0;
        hasMore = true;
        repository = DictionaryDatabase.getInstance(getActivity(), null);

        loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Reset before the query so a failed fetch leaves an empty page rather than the
                // previous one, and updateRunnable then adds nothing.
                pendingItems = new ArrayList<>();
                try {
                    // Passes 0 as the length, unlike the first load in loadTask, which passes -1
                    // or a multiple of 100.
                    pendingItems = repository.getFavorites(offset, 0, sortMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI post is skipped once the fragment is detached, so a page finishing late
                // is dropped.
                if (getActivity() != null && updateRunnable != null) {
                    getActivity().runOnUiThread(updateRunnable);
                }
            }
        };
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (pendingItems != null && pendingItems.size() > 0) {
                    int size = pendingItems.size();
                    //reverse order checking duplication
                    for (int i = size - 1; i >= 0; i--) {
                        if (items.contains(pendingItems.get(i))) {
                            pendingItems.remove(i);
                        }
                    }
                    if (pendingItems.size() > 0) {
                        items.addAll(pendingItems);
                        adapter.notifyDataSetChanged();
                    }
                    hasMore = true;
                }
            }
        };
        loadTask = new BackgroundTask() {
            // Page base for the restored position, copied into offset after loading so the next
            // scroll load continues just past the rows already fetched.
            int baseOffset;
            int scrollPosition;
            @Override
            protected String doInBackground(String... strings) {
                int length = -1;
                // Saved by onPositionClick as {first visible row, offset}. Only the first value is
                // read here.
                int[] position = Settings.getFavoriteListPosition(getContext());
                if (position != null) {
                    scrollPosition = position[0];
                    //try to load items before scroll position
                    int p = (int) Math.ceil((float) (scrollPosition + 1) / 100);
                    if (p < 1) {
                        length = 100;
                    } else {
                        int dif = (p * 100);
                        length = dif;
                    }
                    baseOffset = length - 100;
                } else {
                    scrollPosition = -1;
                    baseOffset = 0;
                }
                try {
                    //if scroll position was saved, load all items till that position
                    items = repository.getFavorites(offset, length, sortMode);
                } catch (Exception e) {
                    items = new ArrayList<>();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (repository != null && repository.callback != null) {
                    repository.callback.onLoaded();
                }

                // The repository callback above is still notified when the fragment has been
                // detached or nothing loaded.
                if (items == null || getActivity() == null) {
                    return;
                }
                adapter = new BackupAdapter(getContext(), FavoriteFragment.this, items);
                // The view may not exist yet. onCreateView attaches the adapter if it already
                // exists, so both orders end with the adapter set.
                if (recyclerView != null) {
                    recyclerView.setAdapter(adapter);
                }
                onSelectionChanged(items.size());
                //set loading offset position
                if (scrollPosition > 0) {
                    offset = baseOffset;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                }
            }
        };
        loadTask.execute("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.favoriteOptions, menu);
        defaultSortItem = menu.findItem(IdRes.sortDefault);
        clearItem = menu.findItem(IdRes.clearAll);
        trainingItem = menu.findItem(IdRes.training);
        // Training and quiz entries are shown only when Settings reports their pages as visible.
        trainingItem.setVisible(Settings.isPageVisible(getContext(), 10));
        MenuItem quizItem = menu.findItem(IdRes.quiz);
        quizItem.setVisible(Settings.isPageVisible(getContext(), 12));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragmentFavorite, container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(IdRes.emptyLayout);
        emptyIcon = (ImageView) rootView.findViewById(IdRes.emptyIcon);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.favoriteList);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        if (Settings.isEspressoRunning()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }
        // This is the same manager set two lines above, read back so the scroll listener can
        // capture it.
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Despite the variable names, the first value is the number of rows in the adapter
                // and the second is the last visible position.
                int visibleItemCount = manager.getItemCount();
                int totalItemCount = manager.findLastVisibleItemPosition();
                //load next 100 rows
                int threshold = 100;
                // Triggers when fewer than 100 rows remain below the last visible one. With 100
                // rows loaded and row 5 visible, 100 - 5 = 95 < 100, so the next page is requested
                // at once. The offset is advanced before the thread starts, so the worker reads
                // the new value.
                if (hasMore && (visibleItemCount - totalItemCount < threshold)) {
                    offset += 100;
                    new Thread(null, loadRunnable).start();
                    hasMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        emptyIcon.setColorFilter(Settings.getPrimaryColor(getActivity()));
        // items is still null while the first load runs, so the empty layout shows until
        // onPostExecute reports the real count.
        onSelectionChanged(items != null ? items.size() : 0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any open selection mode so it does not outlive the fragment.
        finishActionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item in the sort group selects a mode. Unmatched ids, including the default item,
        // fall back to 0, and the list reloads from the top in that order.
        if (item.getGroupId() == IdRes.sortGroup) {
            item.setChecked(true);
            if (item.getItemId() == IdRes.sortMode1) {
                sortMode = 1;
            } else if (item.getItemId() == IdRes.sortMode3) {
                sortMode = 3;
            } else if (item.getItemId() == IdRes.sortMode2) {
                sortMode = 2;
            } else {
                sortMode = 0;
            }
            reloadSorted();
        } else if (item.getItemId() == IdRes.clearAll) {
            showClearAllConfirm();
        } else if (item.getItemId() == IdRes.reload) {
            reloadAll();
        } else if (item.getItemId() == IdRes.training) {
            showTrainingSetManager();
        } else if (item.getItemId() == IdRes.quiz) {
            showQuizSetManager();
        } else if (item.getItemId() == IdRes.ttsAll) {
            showTtsForAll();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike reloadSorted, it also resets the sort to default and checks the default menu item.
     * Both clear the saved position so the next full load does not restore an old scroll.
     */
    private void reloadAll() {
        if (items != null) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (pendingItems != null) {
            pendingItems.clear();
        }
        //reload all
        defaultSortItem.setChecked(true);
        recyclerView.scrollToPosition(0);
        offset = 0;
        sortMode = 0;
        Settings.clearFavoriteListPosition(getContext());
        new Thread(null, loadRunnable).start();
    }

    private void showTtsForSelection() {
        int size;
        // The selection is keyed by item id (removeBackup looks it up by itemId), so keyAt gives
        // the ids passed to the TTS dialog.
        if (adapter.getSelectedItems() == null || (size = adapter.getSelectedItems().size()) == 0) {
            return;
        }
        int[] selected = new int[size];
        for (int i = 0; i < size; i++) {
            selected[i] = adapter.getSelectedItems().keyAt(i);
        }
        if (selected.length > 0) {
            DialogFragment dialog = TtsDialogFragment.newInstance(selected);
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    dialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.TTS_PLAYER, getContext());
        }
    }

    private void showTtsForAll() {
        // Queries the favorite ids straight from the repository rather than from items, so rows
        // not yet paged in are included.
        List<Integer> _favorites = repository.getFavoriteIds(-1, 2);
        int size = _favorites.size();
        int[] selected = new int[size];
        for (int i = 0; i < _favorites.size(); i++) {
            selected[i] = _favorites.get(i);
        }
        // The dialog is shown only when the activity is alive, and a failing show is sent to
        // Crashlytics. The event is logged whenever the array is non-empty.
        if (selected.length > 0) {
            DialogFragment dialog = TtsDialogFragment.newInstance(selected);
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    dialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.TTS_PLAYER, getContext());
        }
    }

    /**
     * Keeps the chosen sortMode, empties both lists, then fetches from offset 0 on a new thread.
     */
    private void reloadSorted() {
        if (items != null) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (pendingItems != null) {
            pendingItems.clear();
        }
        Settings.clearFavoriteListPosition(getContext());


        //reload all
        offset = 0;
        recyclerView.scrollToPosition(0);
        new Thread(null, loadRunnable).start();
    }

    /**
     * finish when empty
     */
    private void updateActionModeTitle() {
        boolean hasItem = adapter.getSelectedCount() > 0;
        if (hasItem && actionMode != null) {
            // The title is the number of selected rows.
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else if (!hasItem && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onFavoriteAdded(int tabId, DictionaryItem item) {
        if (getTabId() == tabId || items == null || adapter == null) {
            return;
        }
        if (!items.contains(item)) {
            // Sets sortIndex to the current time in seconds and puts the row at the top, so it
            // appears as the newest without a reload.
            item.sortIndex = (int) (System.currentTimeMillis() / 1000);
            items.add(0, item);
            adapter.notifyDataSetChanged();
            onSelectionChanged(items.size());
        }
    }

    @Override
    public void onFavoritesCleared(int tabId) {
        if (tabId == getTabId() || items == null || adapter == null) {
            return;
        }
        // The count is taken before clearing so the range removal covers every old row.
        int size = items.size();
        //remove all rows
        items.clear();
        adapter.notifyItemRangeRemoved(0, size);
        onSelectionChanged(items.size());
    }

    @Override
    public long removeBackup(int itemId, boolean notify) {
        // Returns 1 only when toggleFavorite reports REMOVED, otherwise 0. This does not remove
        // the row from items; callers such as showDeleteConfirm do that.
        long delete = repository.toggleFavorite(itemId, false) == DictionaryDatabase.REMOVED ? 1 : 0;
        if (delete > 0) {
            // With notify set and selection mode open, the id is dropped from the selection and
            // the title refreshed, which ends the mode if nothing is left.
            if (notify && actionMode != null) {
                if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0 &&
                        adapter.getSelectedItems().get(itemId)) {
                    adapter.getSelectedItems().delete(itemId);
                    updateActionModeTitle();
                }
            }
            // Tells host, which passes the removal on to the other tabs, whose own
            // onFavoriteRemoved skips events carrying this tab's id.
            host.onFavoriteRemoved(getTabId(), itemId);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE, Analytics.AnalyticsAction.DELETE, getContext());
            Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.FAV_DELETE, getContext());
        }
        return delete;
    }

    @Override
    public void onNotesCleared(int tabId) {
        if (tabId == getTabId() || items == null || adapter == null) {
            return;
        }
        int index;
        // Only rows whose flag was set are redrawn, one change notification each.
        for (index = 0; index < items.size(); index++) {
            DictionaryItem item = items.get(index);
            if (item.starred) {
                item.starred = false;
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onWordEditAdded(int tabId, DictionaryItem item) {
        if (getTabId() == tabId || item == null || items == null || adapter == null) {
            return;
        }
        // indexOf relies on DictionaryItem.equals to match the incoming item to a loaded row. Rows
        // not yet paged in are left alone.
        int index = items.indexOf(item);
        if (index > -1) {
            items.get(index).pinned = true;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onItemClick(BackupAdapter.SelectedRow row) {
        // Outside selection mode a plain click does nothing here. Inside it, the click toggles the
        // row like a long press.
        if (actionMode != null) {
            onItemLongClick(row);
        }
    }


    @Override
    public void onItemLongClick(BackupAdapter.SelectedRow row) {
        if (row.item == null) {
            return;
        }
        adapter.toggleSelection(row);
        boolean hasItem = adapter.getSelectedCount() > 0;
        // The first selected row opens the action mode and redraws every row so each can show its
        // selection state. Deselecting the last row closes it.
        if (hasItem && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new FavoriteActionCallback());
            adapter.notifyDataSetChanged();
        } else if (!hasItem && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    @Override
    public void onWordEditRemoved(int tabId, DictionaryItem item) {
        if (getTabId() == tabId || item == null || items == null || adapter == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index > -1) {
            items.get(index).pinned = false;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onWordEditUpdated(int tabId, DictionaryItem item) {
        if (getTabId() == tabId || item == null || items == null || adapter == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index > -1) {
            items.get(index).pinned = true;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onNoteAdded(int tabId, Entry entry) {
        if (getTabId() == tabId || entry == null || items == null || adapter == null) {
            return;
        }
        // A probe built from the entry's item id alone, so finding the row depends on
        // DictionaryItem.equals matching on that id.
        DictionaryItem item = new DictionaryItem(entry.getItemId());
        int index = items.indexOf(item);
        if (index > -1) {
            items.get(index).starred = true;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onNoteDeleted(int tabId, Entry entry) {
        if (getTabId() == tabId || entry == null || items == null || adapter == null) {
            return;
        }
        DictionaryItem item = new DictionaryItem(entry.getItemId());
        int index = items.indexOf(item);
        if (index > -1) {
            items.get(index).starred = false;
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onAllItemsRemoved() {
        if (adapter == null) {
            return;
        }
        // Leaves items untouched and only redraws the rows with the refreshed text style.
        adapter.refreshTextStyle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int itemCount) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(itemCount == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (clearItem != null) {
            clearItem.setEnabled(itemCount != 0);
        }
    }

    @Override
    public void onFavoriteRemoved(int tabId, int itemId) {
        if (getTabId() == tabId || items == null || adapter == null) {
            return;
        }
        // Removes the row with a targeted notification and refreshes the empty state. Ids not in
        // the loaded pages are ignored.
        DictionaryItem item = new DictionaryItem(itemId);
        int index = items.indexOf(item);
        if (index > -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
            onSelectionChanged(items.size());
        }
    }

    @Override
    public void onWordDeleted(int fromPageId, int itemId) {
        if (getTabId() == fromPageId || items == null || adapter == null) {
            return;
        }
        // The probe is built with the no-argument constructor and id set afterwards, so the lookup
        // depends on equality matching on id.
        DictionaryItem item = new DictionaryItem();
        item.id = itemId;
        int index = items.indexOf(item);
        if (index > -1) {
            items.remove(index);
            adapter.notifyItemRemoved(index);
            onSelectionChanged(items.size());
        }

    }

    @Override
    public void onPositionClick(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int scrollPosition = layoutManager.findFirstVisibleItemPosition();

        // remember the first visible row and the loading offset
        Settings.saveFavoriteListPosition(getContext(), new int[] {scrollPosition, offset});

        // Guards the index against the current list size before host.onScroll receives the item
        // id.
        if (position < items.size() && position > -1) {
            DictionaryItem item = items.get(position);
            if (item != null) {
                host.onScroll(item.id, getTabId());
            }
        }
    }


    private void showDeleteConfirm() {
        Helper.showConfirmDialog(StringIds.confirmDelete, 0, getContext(), false, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                    // removeBackup is called with notify false so the selection is not changed
                    // while it is walked by index. Otherwise each delete would shift keyAt and
                    // skip entries.
                    for (int index = 0; index < adapter.getSelectedItems().size(); index++) {
                        int itemId = adapter.getSelectedItems().keyAt(index);
                        long delete = removeBackup(itemId, false);
                        if (delete > 0) {
                            // Removal by a probe item relies on DictionaryItem.equals matching on
                            // the id.
                            items.remove(new DictionaryItem(itemId));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    onSelectionChanged(items.size());
                }
                finishActionMode();
                Helper.showMessage(getView(), StringIds.deleted, null);
            }
        });
    }

    private void finishActionMode() {
        if (actionMode != null) {
            // Clearing the field as well as calling finish lets the next long click start a fresh
            // mode.
            actionMode.finish();
            actionMode = null;
        }
    }

    private void showClearAllConfirm() {
        Helper.showConfirmDialog(StringIds.confirmDelete, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                // Any result above -1 counts as success. On failure the list, saved position and
                // selection mode stay as they are.
                long delete = repository.deleteAllFavorites();
                if (delete > -1) {
                    int size = items.size();
                    if (items != null) {
                        items.clear();
                    }
                    if (pendingItems != null) {
                        pendingItems.clear();
                    }
                    adapter.notifyItemRangeRemoved(0, size);
                    onSelectionChanged(0);
                    Settings.clearFavoriteListPosition(getContext());
                    finishActionMode();
                    // Other tabs are informed through host, and their onFavoritesCleared ignores
                    // this tab's id.
                    host.onFavoritesCleared(getTabId());
                    Helper.showMessage(getView(), StringIds.deleted, null);
                }
            }
        });
    }


    private void showExportDialog() {
        int size;
        if (adapter.getSelectedItems() == null || (size = adapter.getSelectedItems().size()) == 0) {
            return;
        }
        int[] values = new int[size];
        // Exports the selected item ids taken from the selection keys.
        for (int i = 0; i < size; i++) {
            values[i] = adapter.getSelectedItems().keyAt(i);
        }
        DialogFragment dialog = ExportDialog.newInstance(values);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_favorite, Analytics.AnalyticsAction.EXPORT_DLG, getContext());
    }


    /**
     * called only in selection mode
     */
    private class FavoriteActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuIds.selectionActions, menu);
            // Hidden every time, since every row here is already a favorite.
            menu.findItem(IdRes.actionFavorite).setVisible(false);
            if (!Settings.isTtsSupported(getActivity())) {
                menu.findItem(IdRes.actionTts).setVisible(false);
            }
            if (!Settings.isFeatureEnabled(getContext(), 3)) {
                menu.findItem(IdRes.actionFavorite).setVisible(false);
            }
            if (!Settings.isFeatureEnabled(getContext(), 5)) {
                menu.findItem(IdRes.actionBookmark).setVisible(false);
            }
            if (!Settings.isExportSupported(getActivity())) {
                menu.findItem(IdRes.actionExport).setVisible(false);
            }
            host.setVisible2(true);
            host.onRefresh();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == IdRes.actionBookmark) {
                showBookmarkDialog();
            } else if (itemId == IdRes.actionDelete) {
                showDeleteConfirm();
            } else if (itemId == IdRes.actionExport) {
                showExportDialog();
            } else if (itemId == IdRes.actionTts) {
                showTtsForSelection();
            }
            // Reports every click as handled. The mode stays open until the chosen action ends it.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (host != null) {
                host.setVisible2(false);
                host.onRefresh();
            }

            // Clearing the selection and the field means the next long click starts a new mode
            // with nothing selected.
            adapter.clearSelection();
            if (actionMode != null) {
                actionMode = null;
            }
        }
    }

    private void showBookmarkDialog() {
        int size;
        if (adapter.getSelectedItems() == null || (size = adapter.getSelectedItems().size()) == 0) {
            return;
        }
        int[] files = new int[size];
        for (int i = 0; i < size; i++) {
            // Fills the array from the last key to the first. Selected keys 4, 9 and 15 give 15,
            // 9, 4.
            files[i] = adapter.getSelectedItems().keyAt(size - 1 - i);
        }

        BookmarkDialog dialog = BookmarkDialog.newInstance(files, BookmarkDialog.AddMode.ADD_ITEMS);
        dialog.setCallback(new BookmarkDialog.Callback() {
            @Override
            public void onComplete() {
                // On completion the selection is cleared and the mode closed before the
                // confirmation message is shown.
                if (adapter != null) {
                    adapter.clearSelection();
                }
                finishActionMode();
                Helper.showMessage(getView(), StringIds.addedToBookmarks, null);
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

}
