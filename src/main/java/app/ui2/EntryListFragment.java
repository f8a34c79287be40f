/*
 * Shows the user's notes as a paged, sortable list and keeps it in step with edits made on other
 * tabs of the same host. The initial page loads on a BackgroundTask in onCreate. Later pages load
 * on a plain thread started by the scroll listener, and updateRunnable merges them into the shared
 * entries list on the UI thread. Long-pressing an entry starts a contextual action mode. Its menu
 * deletes, exports, speaks, bookmarks or marks the selected entries, and the changes are reported
 * to the host with this tab's id. The host* callbacks ignore events carrying that id, because this
 * fragment already applied them itself.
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
import app.backup.BookmarkFragment;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.EntryAdapter;
import com.bravolor.mainmodel.R;

import analytics.Analytics;
import androidx.appcompat.view.ActionMode;
import tasks.BackgroundTask;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class EntryListFragment extends BookmarkFragment implements EntryAdapter.EntryActionListener {

    RecyclerView recyclerView;
    EntryAdapter adapter;
    /**
     * Start position passed to repository.getNotes; each scroll-triggered page adds 100, and a
     * reload resets it to 0.
     */
    int offset;
    /**
     * Set when the first entry is selected; cleared by onDestroyActionMode or finishActionMode, so
     * a non-null value means the contextual bar is showing.
     */
    private ActionMode actionMode;

    @Override
    public void onWordDeleted(int item, int id) {
        // Events tagged with this tab's own id are skipped, since canSelectEntry already removed
        // the note locally before notifying the host. Only the first entry with a matching info id
        // is removed; the loop breaks right after the removal so the for-each iterator is not
        // advanced over a modified list.
        if (!(item == getTabId()) && entries != null && adapter != null) {
            for (Entry e:entries) {
                if (e.info.id == id) {
                    entries.remove(e);
                    adapter.notifyDataSetChanged();
                    onSelectionChanged(entries.size());
                    break;
                }
            }
        }
    }

    @Override
    public void onWordEditAdded(int item, DictionaryItem info) {
        // Finds the row whose DictionaryItem id matches, flips its pinned flag on and redraws just
        // that row.
        if (!(item == getTabId()) && info != null && entries != null && adapter != null) {
            for (int i = 0; i < entries.size(); i++) {
                DictionaryItem temp = entries.get(i).info;
                if (temp.id == info.id) {
                    temp.pinned = true;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onWordEditRemoved(int item, DictionaryItem info) {
        if (!(item == getTabId()) && info != null && entries != null && adapter != null) {
            for (int i = 0; i < entries.size(); i++) {
                DictionaryItem temp = entries.get(i).info;
                if (temp.id == info.id) {
                    temp.pinned = false;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onWordEditUpdated(int item, DictionaryItem info) {
        // An update is handled like an add: the matching row's pinned flag is set to true.
        if (!(item == getTabId()) && info != null && entries != null && adapter != null) {
            for (int i = 0; i < entries.size(); i++) {
                DictionaryItem temp = entries.get(i).info;
                if (temp.id == info.id) {
                    temp.pinned = true;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onNoteAdded(int item, Entry entry) {
        if (!(item == getTabId()) && entry != null && entries != null && adapter != null) {
            // New notes go to index 0, so the newest note shows at the top whatever sort order is
            // active.
            entries.add(0, entry);
            adapter.notifyDataSetChanged();
            onSelectionChanged(entries.size());
        }
    }

    @Override
    public void onNoteDeleted(int item, Entry entry) {
        if (!(item == getTabId()) && entry != null && entries != null && adapter != null) {
            // Matching relies on Entry equality; an entry not in the loaded pages (index -1) is
            // ignored.
            int i = entries.indexOf(entry);
            if (i > -1) {
                entries.remove(i);
                adapter.notifyDataSetChanged();
                onSelectionChanged(entries.size());
            }
        }
    }

    @Override
    public void onNoteUpdated(int item, Entry entry) {
        if (!(item == getTabId()) && entry != null && entries != null && adapter != null) {
            // An updated note that is already loaded is moved to the top; one not yet loaded is
            // left for a later page.
            if (entries.contains(entry)) {
                entries.remove(entry);
                entries.add(0, entry);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAllItemsRemoved() {
        if (adapter == null) {
            return;
        }
        adapter.refreshTheme();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int count) {
        if (emptyView != null) {
            emptyView.setVisibility((count == 0)? View.VISIBLE:View.INVISIBLE);
        }
        if (clearAllItem != null) {
            clearAllItem.setEnabled(count != 0);
        }
        if (exportAllItem != null) {
            exportAllItem.setEnabled(count!= 0);
        }
        if (speakAllItem != null) {
            speakAllItem.setEnabled(count!= 0);
        }
    }

    @Override
    public void onEntryMenuClicked(EntryAdapter.SelectedEntry entry) {
        // The per-row menu only toggles selection once action mode is already running; before
        // that, a long press is needed.
        if (actionMode != null) {
            onEntryLongPressed(entry);
        }
    }

    @Override
    public void onEntryOpened(int position) {
        int max = entries.size();
        // Positions outside the list are ignored. For example, a stale position 5 after the list
        // shrank to 3 entries does nothing. Otherwise, the entry's id and this tab's id go to
        // host.onScroll.
        if (position < max && position >= 0) {
            Entry e = entries.get(position);
            if (e != null) {
                host.onScroll(e.info.id, getTabId());
            }
        }
    }

    @Override
    public void onEntryLongPressed(EntryAdapter.SelectedEntry entry) {
        adapter.toggleSelection(entry);
        // Uses the selection count after the toggle: the first selected entry starts action mode,
        // and deselecting the last one finishes it.
        boolean hasCheckedFoldersEntry = adapter.getSelectedCount() > 0;

        if (hasCheckedFoldersEntry) {
            if (actionMode == null) {
                // start action mode
                actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionModeCallback());
                // update
                adapter.notifyDataSetChanged();
            }
        } else if (actionMode != null) {
            // hide action mode
            actionMode.finish();
        }

        if (actionMode != null) {
            // The title is the number of selected entries, for example "3".
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    /**
     * Drives the contextual bar shown while entries are selected; every action works on
     * adapter.getSelectedEntries().
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.action_menu_note, menu);

            // Menu items are hidden when the matching setting or page check fails, so only
            // available actions are offered.
            if (!Settings.isTtsSupported(getActivity())) menu.findItem(R.id.action_speak).setVisible(false);
            if (!Settings.isPageVisible(getContext(), 3))
                menu.findItem(R.id.action_set_learned).setVisible(false);
            if (!Settings.isPageVisible(getContext(), 5))
                menu.findItem(R.id.action_add_to_list).setVisible(false);
            if (!Settings.isExportSupported(getActivity())) menu.findItem(R.id.action_export).setVisible(false);

            // Tells the host through setVisible2(true) and onRefresh; onDestroyActionMode reverses
            // this with false.
            host.setVisible2(true);
            host.onRefresh();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();

            if (itemId == R.id.action_add_to_list) {
                showBookmarkDialog();
            } else if (itemId == R.id.action_delete) {
                confirmDeleteSelected();
            }  else if (itemId == R.id.action_export) {
                exportSelectedEntries();
            }  else if (itemId == R.id.action_speak) {
                speakSelectedEntries();
            }  else if (itemId == R.id.action_set_learned) {
                markSelectedLearned();
            }

            // Every click is reported as handled, including ids not matched above.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (host != null) {
                host.setVisible2(false);
                host.onRefresh();
            }

            // The selection is cleared however the mode ends, so the next long press starts from
            // an empty selection.
            adapter.clearSelection();
            if (actionMode != null) {
                actionMode = null;
            }
        }
    }

    /**
     * 0 lists all notes; the sort menu sets 1 for name, 2 for learned and 3 for recent, and
     * getNotes receives the value.
     */
    int sortOrder;
    /**
     * Blocks further page requests while one is in flight; updateRunnable sets it back to true
     * only when a page returned entries, so an empty page stops paging.
     */
    boolean canLoadMore;

    /**
     * The same list instance backs the adapter, so every change here must be followed by an
     * adapter notify call.
     */
    List<Entry> entries;
    /**
     * Hands a fetched page from the loader thread to updateRunnable on the UI thread.
     */
    List<Entry> loadedEntries;

    DictionaryDatabase repository;

    LinearLayout emptyView;
    ImageView emptyIcon;

    /**
     * loadRunnable fetches the page at the current offset and sortOrder off the UI thread, then
     * posts updateRunnable to merge it.
     */
    private Runnable loadRunnable;
    private Runnable updateRunnable;

    MenuItem allFilterItem;
    MenuItem clearAllItem;
    MenuItem exportAllItem;
    MenuItem speakAllItem;

    @Override
    public int getTabId() {
        // The id this fragment sends with host callbacks and checks to skip its own events.
        return 8;
    }

    @Override
    public String getTitle() {
        return getString(R.string.page_notes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when isActive() already reports true, so the options menu, the repository
        // and the initial load are set up only while that flag is unset.
        if (isActive()) {
            return;
        }
        setActive(true);
        setHasOptionsMenu(true);

        sortOrder = 0;
        offset = 0;
        canLoadMore = true;

        repository = DictionaryDatabase.getInstance(getActivity(), null);

        loadRunnable = new Runnable() {
            public void run() {
                loadedEntries = new ArrayList<>();
                loadedEntries = repository.getNotes(offset, sortOrder);

                getActivity().runOnUiThread(updateRunnable);
            }
        };

        updateRunnable = new Runnable() {
            public void run() {
                // A null or empty page leaves entries untouched and canLoadMore false.
                if (loadedEntries != null && loadedEntries.size() > 0) {
                    // remove duplicate entries
                    for (int i=loadedEntries.size()-1;i>=0;i--) {
                        if (entries.contains(loadedEntries.get(i))) {
                            loadedEntries.remove(i);
                        }
                    }
                    if (loadedEntries.size() > 0) {
                        entries.addAll(loadedEntries);
                        adapter.notifyDataSetChanged();
                    }
                    onSelectionChanged(entries.size());
                    canLoadMore = true;
                }
            }
        };

        new BackgroundTask() {
            @Override protected String doInBackground(String... params) {
                // Runs in the background, replacing entries with the first page (offset 0 at this
                // point).
                entries = repository.getNotes(offset, sortOrder);
                return null;
            }

            @Override protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (repository != null && repository.callback != null) {
                    repository.callback.onExit();
                }

                // The adapter is attached here if the view already exists; otherwise onCreateView
                // attaches it, so either completion order works.
                if (entries != null && getActivity() != null) {
                    adapter = new EntryAdapter(getContext(), EntryListFragment.this, entries);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                    onSelectionChanged(entries.size());
                }
            }
        }.execute("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu_entry, menu);

        // Kept so onSelectionChanged and resetToAllEntries can update these items later; they stay
        // null until the menu is created, which is why their users check for null.
        allFilterItem = menu.findItem(R.id.action_filter_all);
        clearAllItem = menu.findItem(R.id.action_delete_all);
        exportAllItem = menu.findItem(R.id.action_export_all);
        speakAllItem = menu.findItem(R.id.action_speak_all);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_recycler_view, container, false);

        emptyView = view.findViewById(R.id.recycler_view_empty);
        emptyIcon = view.findViewById(R.id.recycler_view_icon);

        recyclerView = view.findViewById(R.id.dict_list_recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter exists here only if the initial load finished before the view was created.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        if (Settings.isEspressoRunning()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }

        final LinearLayoutManager finalLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = finalLayoutManager.getItemCount();
                int last = finalLayoutManager.findLastVisibleItemPosition();
                // Requests the next page when fewer than 100 items remain below the last visible
                // row. For example, with 150 items and row 60 visible, 90 < 100, so offset becomes
                // 100 and a load starts. canLoadMore then stays false until that page merges.
                if (canLoadMore && count - last < 100) {
                    offset += 100;
                    new Thread(null, loadRunnable).start();
                    canLoadMore = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        emptyIcon.setColorFilter(Settings.getPrimaryColor(getActivity()));

        // The initial load may still be running, so a null list counts as empty.
        onSelectionChanged(entries != null? entries.size():0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishActionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == R.id.filter_group) {
            // Sort items are in a checkable group; choosing one reloads from the top with the new
            // order.
            item.setChecked(true);

            if (item.getItemId() == R.id.action_sort_name) {
                sortOrder = 1;
            } else if (item.getItemId() == R.id.action_sort_recent) {
                sortOrder = 3;
            } else if (item.getItemId() == R.id.action_sort_learned) {
                sortOrder = 2;
            } else {
                sortOrder = 0;
            }
            restartLoading();
        } else {
            // Handle action bar actions click
            if (item.getItemId() == R.id.action_delete_all) {
                confirmClearAll();
            }  else if (item.getItemId() == R.id.action_reset_all) {
                resetToAllEntries();
            }  else if (item.getItemId() == R.id.action_export_all) {
                exportAllEntries();
            } else if (item.getItemId() == R.id.action_speak_all) {
                speakAllEntries();
            }
        }
        // Every path ends by delegating to super, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean canSelectEntry(Entry entry, boolean refresh) {
        boolean deleted = repository.deleteNote(entry.getId());
        if (deleted) {
            // Removing the entry's SelectedEntry may finish action mode through
            // updateActionModeTitle if it was the last one selected.
            if (refresh && actionMode != null && adapter.getSelectedEntries().size() > 0) {
                EntryAdapter.SelectedEntry temp = new EntryAdapter.SelectedEntry(entry.getId(), null);
                int i = adapter.getSelectedEntries().indexOf(temp);

                if (i > -1) {
                    adapter.getSelectedEntries().remove(i);
                    updateActionModeTitle();
                }
            }
            host.onEntryRemoved(getTabId(), entry);
            // Log event
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_NOTE, Analytics.AnalyticsAction.DELETE,getContext());
        }
        return deleted;
    }

    @Override
    public void onNotesCleared(int position) {
        // Clears both the shown list and any pending page when another tab reports that notes were
        // cleared.
        if (!(position == getTabId()) && entries != null && adapter != null) {
            if (loadedEntries != null) loadedEntries.clear();

            entries.clear();
            adapter.notifyDataSetChanged();
            onSelectionChanged(entries.size());
        }
    }

    private void confirmClearAll() {
        Helper.showConfirmDialog(R.string.delete_notes, 0,
                getContext(), true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A result above -1 is taken as success; otherwise the list is left as it
                        // was.
                        long result = repository.deleteAllNotes();

                        if (result > -1) {
                            // The old size is taken before clearing, because
                            // notifyItemRangeRemoved needs it. For example, with 42 entries it
                            // reports rows 0 to 41 removed.
                            int size = entries.size();
                            if (entries != null) entries.clear();
                            if (loadedEntries != null) loadedEntries.clear();
                            adapter.notifyItemRangeRemoved(0, size);
                            onSelectionChanged(0);
                            finishActionMode();

                            // Tells the other tabs; this fragment's own onNotesCleared ignores its
                            // own id.
                            host.onNotesCleared(getTabId(), 0);
                            Helper.showMessage(getView(), R.string.deleted, null);
                        }
                    }
                });
    }

    public static void noOp() {}

    private void confirmDeleteSelected() {
        Helper.showConfirmDialog(R.string.delete_notes, 0,
                getContext(), false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // canSelectEntry is called with refresh false so it does not remove items
                        // from the selected list while this index loop walks it. Entries whose
                        // delete fails stay in the list.
                        if (adapter.getSelectedEntries() != null && adapter.getSelectedEntries().size() > 0) {
                            for (int i=0; i < adapter.getSelectedEntries().size(); i++) {
                                EntryAdapter.SelectedEntry temp = adapter.getSelectedEntries().get(i);
                                if (canSelectEntry(temp.entry, false)) {
                                    entries.remove(temp.entry);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        finishActionMode();
                        Helper.showMessage(getView(), R.string.deleted, null);
                    }
                });
    }

    private void showBookmarkDialog() {
        if (adapter.getSelectedEntries() == null || adapter.getSelectedEntries().size() == 0) {
            return;
        }
        // Ids are stored in reverse selection order. For example, selecting A, B and C in that
        // order passes the ids of C, B and A.
        int[] selection = new int[adapter.getSelectedEntries().size()];
        for (int i=0;i<selection.length;i++) {
            selection[i] = adapter.getSelectedEntries().get(selection.length-1-i).entry.info.id;
        }

        BookmarkDialog dialog = BookmarkDialog.newInstance(selection, BookmarkDialog.AddMode.ADD_ITEMS);
        dialog.setCallback(new BookmarkDialog.Callback() {
            @Override
            public void onComplete() {
                if (adapter != null) {
                    adapter.clearSelection();
                }

                finishActionMode();
                Helper.showMessage(getView(), R.string.done, null);
            }
        });

        // The dialog is shown only while the activity is alive; a failed show is recorded to
        // Crashlytics instead of crashing.
        if ((getActivity() != null && !getActivity().isFinishing())) {
            try {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void markSelectedLearned() {
        if (adapter.getSelectedEntries() != null && adapter.getSelectedEntries().size() > 0) {
            int size = adapter.getSelectedEntries().size();
            for (int i = 0; i < size; i++) {
                // Walks the selection from last to first, calling toggleFavorite with true for
                // each item.
                EntryAdapter.SelectedEntry selected = adapter.getSelectedEntries().get(size - 1 - i);
                DictionaryItem item = selected.entry.info;
                if (item != null) {
                    // Only items the repository reports as ADDED get iconRes 1 and a host
                    // notification.
                    if (repository.toggleFavorite(item.id, true) == DictionaryDatabase.ADDED) {
                        item.iconRes = 1;
                        host.onFavoriteAdded(getTabId(), item);
                    }
                }
            }

            // Finishing the mode triggers onDestroyActionMode, which clears the selection before
            // the rows redraw.
            actionMode.finish();
            adapter.notifyDataSetChanged();

            Helper.showMessage(getView(), R.string.done, null);
        }
    }

    private void exportAllEntries() {
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Exports only the entries loaded so far, in display order.
        int[] result = new int[entries.size()];
        for (int i=0;i<entries.size();i++) {
            result[i] = entries.get(i).info.id;
        }

        DialogFragment dialog = ExportDialog.newInstance(result);
        if ((getActivity() != null && !getActivity().isFinishing())) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_NOTE, Analytics.AnalyticsAction.EXPORT_DLG,getContext());
    }

    private void exportSelectedEntries() {
        if (adapter.getSelectedEntries() == null || adapter.getSelectedEntries().size() == 0) {
            return;
        }
        // Unlike the bookmark dialog, ids keep selection order here.
        int[] result = new int[adapter.getSelectedEntries().size()];
        for (int i=0;i<result.length;i++) {
            result[i] = adapter.getSelectedEntries().get(i).entry.info.id;
        }

        DialogFragment dialog = ExportDialog.newInstance(result);
        if ((getActivity() != null && !getActivity().isFinishing())) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_NOTE, Analytics.AnalyticsAction.EXPORT_DLG,getContext());
    }

    private void speakAllEntries() {
        if (entries == null || entries.size() == 0) {
            return;
        }
        // Speaks only the loaded entries, in display order.
        int[] result = new int[entries.size()];
        for (int i=0;i<entries.size();i++) {
            result[i] = entries.get(i).info.id;
        }

        DialogFragment dialog = TtsDialogFragment.newInstance(result);
        if ((getActivity() != null && !getActivity().isFinishing())) {
            try {
                dialog.show(getFragmentManager(), "tts_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_NOTE, Analytics.AnalyticsAction.TTS_PLAYER,getContext());
    }

    private void speakSelectedEntries() {
        if (adapter.getSelectedEntries() == null || adapter.getSelectedEntries().size() == 0) {
            return;
        }
        int[] result = new int[adapter.getSelectedEntries().size()];
        for (int i=0;i<result.length;i++) {
            result[i] = adapter.getSelectedEntries().get(i).entry.info.id;
        }

        if (result.length > 0) {
            DialogFragment dialog = TtsDialogFragment.newInstance(result);
            if ((getActivity() != null && !getActivity().isFinishing())) {
                try {
                    dialog.show(getFragmentManager(), "tts_dialog");
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Analytics.logEvent(Analytics.AnalyticsScreen.PAGE_NOTE, Analytics.AnalyticsAction.TTS_PLAYER,getContext());
        }
    }

    private void resetToAllEntries() {
        // Like restartLoading, but also resets sortOrder to 0 and checks the all filter item.
        if (entries != null) {
            entries.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (loadedEntries != null) {
            loadedEntries.clear();
        }
        allFilterItem.setChecked(true);
        recyclerView.scrollToPosition(0);
        offset = 0;
        sortOrder = 0;
        new Thread(null, loadRunnable).start();
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    private void updateActionModeTitle() {
        boolean hasCheckedFoldersEntry = adapter.getSelectedCount() > 0;

        if (hasCheckedFoldersEntry && actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        } else if (!hasCheckedFoldersEntry && actionMode != null) {
            actionMode.finish();
        }
    }

    private void restartLoading() {
        // Clears the list and any pending page, then reloads from offset 0 with the current
        // sortOrder.
        if (entries != null) {
            entries.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (loadedEntries != null) {
            loadedEntries.clear();
        }
        offset = 0;
        recyclerView.scrollToPosition(0);
        new Thread(null, loadRunnable).start();
    }
}
