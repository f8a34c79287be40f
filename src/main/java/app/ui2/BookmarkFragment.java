/*
 * Shows the user's bookmark groups and, once one is opened, the dictionary items it holds, inside
 * a single fragment with two stacked RecyclerViews. Bookmarks load off the UI thread in onCreate.
 * A toolbar spinner, built from them with a leading all-bookmarks entry, is the main switch:
 * choosing a group loads its items and swaps the lists with a short fade, and choosing the first
 * entry swaps back. The selectedBookmark field records which mode is active and drives menu
 * visibility. A long press starts a multi-select action mode, and the host's cross-tab callbacks
 * patch the in-memory lists so they stay in step with other tabs.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import app.alarm.BookmarkDialog;
import app.alarm.LabelEditDialog;
import app.backup.BasePage;
import app.backup.DictionaryGroup;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.HistoryAdapter2;
import app.backup.HistoryItem;
import app.backup.WordListAdapter;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.mainmodel.helper.training.TrainingSetupDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import sql.SqlQueries;
import tasks.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkFragment extends app.backup.BookmarkFragment implements HistoryAdapter2.HistoryListener {
    /**
     * Toolbar spinner created by setupSpinner, and replaced on every call to it; it stays null
     * until the bookmarks have loaded and a menu or toolbar refresh has run.
     */
    Spinner spinner;
    ImageView iconView;
    LinearLayout emptyView;

    /**
     * bookmarkList shows the groups and itemList shows the items of the open group; the transition
     * methods make one visible and set the other to GONE.
     */
    RecyclerView bookmarkList, itemList;

    /**
     * Filled on a background task from onCreate, so it is null for a while after creation; almost
     * every callback checks for null before touching it.
     */
    List<HistoryItem> bookmarks;
    HistoryAdapter2 bookmarkAdapter;
    ArrayAdapter<SpinnerItem> spinnerAdapter;

    /**
     * Items of the open bookmark, or null when the group list is showing; the spinner listener
     * uses this null to choose the animated or the plain loader.
     */
    List<DictionaryItem> items;
    WordListAdapter itemAdapter;
    DictionaryDatabase database;

    /**
     * Menu items captured in onCreateOptionsMenu; they are null until the menu is inflated, so
     * updateMenuVisibility null-checks each one.
     */
    MenuItem refreshItem, infoItem, sortItem, sortDefaultItem, backupItem, removeItem, addItem, clearItem;
    MenuItem trainingItem, quizItem, ttsItem, manageSetsItem;
    private MenuItem editItem, exportAllItem;

    /**
     * Non-null only while the multi-select action mode is running; onDestroyActionMode and
     * finishActionMode reset it so the next long press starts a fresh mode.
     */
    private ActionMode actionMode;
    /**
     * Null means the group list is showing; otherwise it is the HistoryItem taken from bookmarks
     * whose items are displayed.
     */
    private HistoryItem selectedBookmark;

    /**
     * Each rebuild puts the all-bookmarks entry with id -1 at index 0, followed by one entry per
     * bookmark; newly added groups are inserted at index 1 so they stay after that entry.
     */
    List<SpinnerItem> spinnerItems = new ArrayList<>();

    /**
     * Starts in group-list mode and loads every bookmark on a BackgroundTask, because a database
     * read must not run on the UI thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        selectedBookmark = null;
        setActive(true);

        database = DictionaryDatabase.getInstance(getActivity(), null);

        new BackgroundTask() {
            @Override
            protected String doInBackground(String... param) {
                try {
                    // A failed read leaves an empty list rather than null, so code after the load
                    // can call bookmarks.size() safely.
                    bookmarks = database.getAllBookmarks();
                } catch (Exception e) {
                    bookmarks = new ArrayList<>();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String object) {
                super.onPostExecute(object);

                // The database callback is told about the load before the detached check, so it
                // fires even when the fragment has no activity any more.
                if (database != null && database.callback != null) {
                    database.callback.onLoaded();
                }

                // When the fragment is detached, bookmarks are kept but no adapter is made;
                // onCreateView will not attach one either, because it only attaches an existing
                // adapter.
                if (getActivity() == null)
                    return;

                bookmarkAdapter = new HistoryAdapter2(getActivity(), BookmarkFragment.this, bookmarks);

                // The view may not exist yet when the load finishes first; in that case
                // onCreateView attaches this adapter when it inflates the list.
                if (bookmarkList != null) {
                    bookmarkList.setAdapter(bookmarkAdapter);
                }

                updateEmptyView(bookmarks.size());
            }

        }.execute("");
    }

    /**
     * Keeps references to the menu items this fragment toggles later. Export, training and quiz
     * items are kept only when settings allow them; otherwise they are hidden and the field is
     * left unset, so updateMenuVisibility skips them.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.bookmark, menu);
        sortItem = menu.findItem(IdRes.action_sort_items);
        refreshItem = menu.findItem(IdRes.action_refresh);
        backupItem = menu.findItem(IdRes.backup);
        editItem = menu.findItem(IdRes.menu_filter);
        clearItem = menu.findItem(IdRes.menu_tts_all);
        removeItem = menu.findItem(IdRes.menu_remove_bookmark);
        addItem = menu.findItem(IdRes.menu_add_item);
        infoItem = menu.findItem(IdRes.menu_quiz_item);
        ttsItem = menu.findItem(IdRes.menu_select_all);
        manageSetsItem = menu.findItem(IdRes.item_sort_default);
        sortDefaultItem = menu.findItem(IdRes.sort_default);

        if (Settings.isExportSupported(getContext()))
            exportAllItem = menu.findItem(IdRes.menu_export);
        else
            menu.findItem(IdRes.menu_export).setVisible(false);

        if (Settings.isPageVisible(getContext(), 10))
            trainingItem = menu.findItem(IdRes.menu_training);
        else
            menu.findItem(IdRes.menu_training).setVisible(false);

        if (Settings.isPageVisible(getContext(), 12))
            quizItem = menu.findItem(IdRes.menu_quiz);
        else
            menu.findItem(IdRes.menu_quiz).setVisible(false);

        // The visibility pass runs after every field is captured so the new menu matches the
        // current mode. setupSpinner does nothing until bookmarks have loaded.
        updateMenuVisibility();
        setupSpinner();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The toolbar's custom view is rebuilt after the base class refreshes it, so the spinner
     * reappears with the current bookmarks.
     */
    @Override
    public void refreshToolbar() {
        super.refreshToolbar();
        setupSpinner();
    }

    /**
     * Host callbacks carry the sender's tab id; the handlers below compare it with this value to
     * skip events this fragment raised itself.
     */
    @Override
    public int getTabId() {
        return 5;
    }

    /**
     * Inflates both lists with vertical linear layouts; fixed size is set because row changes do
     * not resize the RecyclerViews.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_bookmark, container, false);

        emptyView = (LinearLayout) view.findViewById(IdRes.empty_view);
        iconView = (ImageView) view.findViewById(IdRes.icon_view);
        bookmarkList = (RecyclerView) view.findViewById(IdRes.bookmark_list);
        itemList = (RecyclerView) view.findViewById(IdRes.item_list);

        bookmarkList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        bookmarkList.setLayoutManager(mLayoutManager);

        // Covers the case where the background load in onCreate finished before the view existed.
        if (bookmarkAdapter != null)
            bookmarkList.setAdapter(bookmarkAdapter);

        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Tints the empty-state icon with the theme's primary color.
        iconView.setColorFilter(Settings.getPrimaryColor(getActivity()));

        // Before the load finishes the count is taken as 0, so the empty view shows until the
        // load's onPostExecute updates it.
        updateEmptyView(bookmarks != null ? bookmarks.size() : 0);

        return view;
    }

    /**
     * Ends any selection mode and runs the return-to-list transition, whose end listener clears
     * items, itemAdapter and selectedBookmark.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        finishActionMode();
        showBookmarkList();
    }

    /**
     * Dispatches by group first, then by item id. Each id is handled by the method named in its
     * branch; for example menu_add_item opens the clear-bookmark confirmation and backup reloads
     * the bookmark list.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Group sorting maps the checked item to a sortBookmarks type: sort_default gives 0,
        // newest updatedAt first; sort_time gives 1, oldest first; sort_za gives 2, titles
        // descending; anything else gives 3, titles ascending.
        if (item.getGroupId() == IdRes.menu_sort_group_items) {
            item.setChecked(true);

            if (item.getItemId() == IdRes.sort_default)
                sortBookmarks(0);
            else if (item.getItemId() == IdRes.sort_time)
                sortBookmarks(1);
            else if (item.getItemId() == IdRes.sort_za)
                sortBookmarks(2);
            else
                sortBookmarks(3);
        } else if (item.getGroupId() == IdRes.menu_sort_group) {
            // Item sorting is done in memory and also stored as a column and direction preference.
            // For example item_sort_za stores ii_i_title with SORT_DESC and calls sortItems(2).
            item.setChecked(true);

            String col;
            String type;
            if (item.getItemId() == IdRes.item_sort_default) {
                type = SqlQueries.SORT_DESC;
                col = "bi_id";
                sortItems(0);
            } else if (item.getItemId() == IdRes.item_sort_time) {
                type = SqlQueries.SORT_ASC;
                col = "bi_id";
                sortItems(1);
            } else if (item.getItemId() == IdRes.item_sort_za) {
                type = SqlQueries.SORT_DESC;
                col = "ii_i_title";
                sortItems(2);
            } else {
                type = SqlQueries.SORT_ASC;
                col = "ii_i_title";
                sortItems(3);
            }
            Settings.putFilterPreference(getContext(), "last_bookmark_sort_column", col);
            Settings.putFilterPreference(getContext(), "last_bookmark_sort_type", type);
        } else if (item.getItemId() == IdRes.menu_export) {
            exportAllItems();
        } else if (item.getItemId() == IdRes.menu_tts_all) {
            showTtsAll();
        } else if (item.getItemId() == IdRes.menu_remove_bookmark) {
            exportSelectedBookmark();
        } else if (item.getItemId() == IdRes.menu_add_item) {
            // The clear and remove confirmations need an open group, since they act on the id of
            // selectedBookmark.
            if (selectedBookmark != null)
                confirmClearBookmark(selectedBookmark.id);
        } else if (item.getItemId() == IdRes.menu_quiz_item) {
            if (selectedBookmark != null)
                confirmRemoveBookmark(selectedBookmark.id);
        } else if (item.getItemId() == IdRes.menu_select_all) {
            selectAllItems();
        } else if (item.getItemId() == IdRes.backup) {
            reloadAllBookmarks();
        } else if (item.getItemId() == IdRes.action_refresh) {
            backupBookmarks();
        } else if (item.getItemId() == IdRes.menu_training) {
            startTraining();
        } else if (item.getItemId() == IdRes.menu_quiz) {
            startQuiz();
        }

        // Every branch falls through to the superclass, and its result is returned even for items
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-reads the text size in both adapters and rebinds every row so the new size shows; the
     * item list is included only while a group is open.
     */
    @Override
    public void onAllItemsRemoved() {
        if (bookmarkAdapter != null && bookmarks != null) {
            bookmarkAdapter.refreshTextSize();
            bookmarkAdapter.notifyItemRangeChanged(0, bookmarks.size());
        }

        if (selectedBookmark != null && itemAdapter != null && items != null) {
            itemAdapter.refreshTextSize();
            itemAdapter.notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Re-evaluates the empty view against the item adapter's count. The call is skipped in
     * group-list mode, because there is no item adapter then.
     */
    @Override
    public void onHistoryCleared() {
        if (itemAdapter != null)
            updateEmptyView(itemAdapter.getItemCount());
    }

    /**
     * Opens a tapped group by selecting its spinner entry; the spinner listener then does the
     * loading, so tapping and choosing from the dropdown share one path.
     */
    @Override
    public void onItemClick(int position) {
        if (spinner == null)
            return;

        if (host != null)
            host.onStateChanged(true, true);

        HistoryItem bookmarkItem = bookmarks.get(position);
        // SpinnerItem equality compares ids only, so a probe with an empty label finds the entry
        // for this bookmark id.
        int index = spinnerItems.indexOf(new SpinnerItem(bookmarkItem.id, ""));
        if (index > -1) {
            spinner.setSelection(index);
        }
    }

    /**
     * When the user moves to another tab, an open group is closed by selecting spinner entry 0,
     * and every bookmark's count is reset to 0 and rebound.
     */
    @Override
    public void onPositionSelected(int tabId) {
        if (tabId != getTabId()) {
            if (bookmarks != null && bookmarkAdapter != null) {
                if (spinner != null) {
                    if (selectedBookmark != null) {
                        spinner.setSelection(0);
                    }

                    for (HistoryItem bookmark : bookmarks) {
                        bookmark.count = 0;
                    }
                    bookmarkAdapter.notifyItemRangeChanged(0, bookmarks.size());
                }
            }
        }
    }

    /**
     * Spinner row model. Equality and hash use only the id, so lookups work whatever the label is;
     * the label is mutable so renames can be applied in place.
     */
    private class SpinnerItem {
        public int id;
        public String label;

        SpinnerItem(int id, String label) {
            this.id = id;
            this.label = label;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SpinnerItem that = (SpinnerItem) o;

            return id == that.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /**
     * Replaces the toolbar title with a custom view holding the spinner and a home button, then
     * rebuilds spinnerItems from bookmarks. It returns early until the host, the action bar and
     * the bookmarks all exist.
     */
    private void setupSpinner() {
        if (host == null || host.getSupportActionBar() == null || bookmarks == null)
            return;

        host.getSupportActionBar().setDisplayShowCustomEnabled(true);
        host.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customNavView = inflater.inflate(LayoutRes.toolbar_spinner, null);

        spinner = (Spinner) customNavView.findViewById(IdRes.spinner);
        View homeButton = customNavView.findViewById(IdRes.home);
        ActionBar.LayoutParams layoutParams = new
                ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        host.getSupportActionBar().setCustomView(customNavView, layoutParams);

        // The list is cleared first so repeated calls do not duplicate entries; the all-bookmarks
        // entry always takes index 0.
        spinnerItems.clear();
        spinnerItems.add(new SpinnerItem(-1, getString(StringIds.all_bookmarks)));
        for (HistoryItem item : bookmarks) {
            spinnerItems.add(new SpinnerItem(item.id, item.title));
        }

        // Without an activity the new spinner gets no adapter and stays empty until the next call.
        if (getActivity() != null && getActivity().getLayoutInflater() != null) {

            spinnerAdapter = new ArrayAdapter<SpinnerItem>(getActivity(), LayoutRes.spinner_item, spinnerItems) {

                // Inflates a fresh dropdown row on each call and shows the current selection in
                // bold.
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Inflate the dropdown layout
                    View v = getActivity().getLayoutInflater().inflate(LayoutRes.spinner_dropdown_item, parent, false);
                    TextView label = (TextView) v.findViewById(android.R.id.text1);
                    label.setText(spinnerItems.get(position).label);
                    label.setTypeface(null, position == spinner.getSelectedItemPosition() ? Typeface.BOLD : Typeface.NORMAL);
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A blank View is returned when the fragment is detached, because the inflater
                    // comes from the activity.
                    if (getActivity() == null || getActivity().getLayoutInflater() == null)
                        return new View(getContext());

                    // Inflate the regular view layout
                    View v = getActivity().getLayoutInflater().inflate(LayoutRes.spinner_item, parent, false);
                    TextView label = (TextView) v.findViewById(android.R.id.text1);
                    label.setText(spinnerItems.get(position).label);
                    return v;
                }
            };
            spinner.setAdapter(spinnerAdapter);
        }

        // The home button opens the spinner dropdown through onSpinnerButtonClick.
        homeButton.setOnClickListener(view -> onSpinnerButtonClick(view));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Any selection first ends the action mode, so a selection never carries over from one
            // group to another.
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                BookmarkFragment.this.finishActionMode();
                // Entry 0 goes back to the group list only when a group is open; the selection
                // that fires when the adapter is first set therefore does nothing.
                if (position == 0) {
                    if (selectedBookmark != null)
                        showBookmarkList();
                } else {
                    // A null items list means the group list is still showing, so the animated
                    // swap is used; otherwise the item list is already visible and only its
                    // contents are reloaded.
                    if (items == null)
                        loadItemsAnimated(position);
                    else
                        loadItemsForSpinner(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Marks each selected item through toggleFavorite(id, true). Only a result of
     * DictionaryDatabase.ADDED sets iconRes to 1 and tells the host; null entries in the selection
     * are skipped.
     */
    private void markSelectedDone() {
        if (itemAdapter == null || itemAdapter.getSelectedItems() == null || itemAdapter.getSelectedItems().size() == 0)
            return;

        // The count is read once before the loop, so the loop walks the selection as it stood when
        // the action started.
        int count = itemAdapter.getSelectedItems().size();
        for (int i = 0; i < count; i++) {
            DictionaryItem selectedItem = itemAdapter.getSelectedItems().get(i);
            if (selectedItem == null)
                continue;

            if (database.toggleFavorite(selectedItem.id, true) == DictionaryDatabase.ADDED) {
                selectedItem.iconRes = 1;
                host.onFavoriteAdded(getTabId(), selectedItem);
            }
        }

        // Finishing the mode runs onDestroyActionMode, which clears the adapter's selection.
        actionMode.finish();
        bookmarkAdapter.notifyDataSetChanged();
        Helper.showMessage(getView(), StringIds.done, null);
    }

    /**
     * Callback for the multi-select action mode. It builds the contextual menu, toggles the host's
     * state while the mode is live, and routes contextual actions to the helper methods below.
     */
    private class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuIds.bookmark_action, menu);

            // Contextual actions are hidden when settings report that TTS, a page or export is not
            // available.
            if (!Settings.isTtsSupported(getActivity()))
                menu.findItem(IdRes.menu_tts).setVisible(false);


            if (!Settings.isPageVisible(getContext(), 3))
                menu.findItem(IdRes.menu_add_bookmark).setVisible(false);

            if (!Settings.isPageVisible(getContext(), 5))
                menu.findItem(IdRes.menu_add_set).setVisible(false);

            if (!Settings.isExportSupported(getActivity()))
                menu.findItem(IdRes.menu_export_selected).setVisible(false);

            // Calls host.setVisible2(true) and host.onRefresh when the mode starts;
            // onDestroyActionMode makes the same calls with false.
            host.setVisible2(true);
            host.onRefresh();

            return true;
        }

        /**
         * Returning false tells the framework the menu was not changed after creation.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            final int id = item.getItemId();

            if (id == IdRes.menu_add_set) {
                addSelectedToList();
            } else if (id == IdRes.menu_add_bookmark) {
                markSelectedDone();
            } else if (id == IdRes.menu_tts) {

                showTtsSelected();
            } else if (id == IdRes.menu_remove_item) {
                confirmRemoveItems();
            } else if (id == IdRes.menu_export_selected) {
                exportSelectedItems();
            }

            return true;
        }

        /**
         * Runs on every exit from the mode, whether by the user or by a finish() call here. It
         * clears the selection and drops the reference so updateActionModeCount and
         * onItemLongClick can start a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            host.setVisible2(false);
            host.onRefresh();

            if (itemAdapter != null)
                itemAdapter.clearSelection();

            if (actionMode != null) {
                actionMode = null;
            }
        }
    }

    /**
     * Both modes share this empty view, so callers pass the size of whichever list is showing.
     * INVISIBLE keeps its layout space.
     */
    public void updateEmptyView(int size) {
        if (emptyView == null)
            return;
        emptyView.setVisibility(size == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Toggles one item and keeps the action mode in step. The first selection starts the mode and
     * rebinds every row, the last deselection finishes it, and otherwise only the title changes to
     * the count; for example, selecting a second item sets the title to 2.
     */
    @Override
    public void onItemLongClick(WordListAdapter.WordSelection selection) {
        if (selection.item == null)
            return;

        if (itemAdapter == null)
            return;

        itemAdapter.toggleSelection(selection);

        final boolean hasSelection = itemAdapter.getSelectedCount() > 0;
        if (hasSelection && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                    new ActionCallback());
            itemAdapter.notifyDataSetChanged();
        } else if (!hasSelection) {
            if (actionMode != null)
                actionMode.finish();
        }

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(itemAdapter.getSelectedCount()));
    }

    /**
     * Ignores out-of-range positions. Otherwise it records the open group's id as the last
     * bookmark source and passes the item id with this tab's id to host.onScroll.
     */
    @Override
    public void onItemDeleteRequest(int position) {
        if (items == null || position >= items.size() || position < 0)
            return;

        DictionaryItem item = items.get(position);
        if (item == null)
            return;

        if (selectedBookmark != null)
            Settings.saveLastBookmarkSource(getContext(), selectedBookmark.id);

        host.onScroll(item.id, getTabId());
    }

    /**
     * Check-box taps toggle selection only while a mode is running; outside it, a long press is
     * needed to begin selecting.
     */
    @Override
    public void onCheckClick(WordListAdapter.WordSelection selection) {
        if (actionMode != null)
            onItemLongClick(selection);
    }

    /**
     * Another tab marked a word, so the matching item in the open group is flagged pinned and only
     * its row is rebound.
     */
    @Override
    public void onWordEditAdded(int tabId, DictionaryItem item) {
        if (getTabId() == tabId)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null || bookmarkAdapter == null)
            return;

        int index = items.indexOf(item);

        if (index > -1) {
            items.get(index).pinned = true;
            itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Mirror of onWordEditAdded: the matching item in the open group is unpinned.
     */
    @Override
    public void onWordEditRemoved(int tabId, DictionaryItem item) {
        if (getTabId() == tabId)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null || bookmarkAdapter == null)
            return;

        int index = items.indexOf(item);

        if (index > -1) {
            items.get(index).pinned = false;
            itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * An update from another tab also leaves the matching item pinned, as onWordEditAdded does.
     */
    @Override
    public void onWordEditUpdated(int tabId, DictionaryItem item) {
        if (getTabId() == tabId)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null || bookmarkAdapter == null)
            return;

        int index = items.indexOf(item);

        if (index > -1) {
            items.get(index).pinned = true;
            itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Applies a rename or recolor made elsewhere to three places: the open group, its spinner
     * label and its row in the bookmark list. Each place is updated only when the id is found
     * there.
     */
    @Override
    public void onBookmarkListUpdated(int tabId, HistoryItem categoryItem) {
        if (tabId == getTabId())
            return;

        if (bookmarks == null || bookmarkAdapter == null)
            return;

        if (spinnerItems == null || spinnerAdapter == null)
            return;

        if (selectedBookmark != null && selectedBookmark.id == categoryItem.id) {
            selectedBookmark.color = categoryItem.color;
            selectedBookmark.title = categoryItem.title;
            selectedBookmark.createdAt = categoryItem.createdAt;
        }

        // The spinner entry is found by id only, so the stale label does not affect the lookup.
        int index = spinnerItems.indexOf(new SpinnerItem(categoryItem.id, ""));
        if (index > -1) {
            spinnerItems.get(index).label = categoryItem.title;
            spinnerAdapter.notifyDataSetChanged();
        }

        index = bookmarks.indexOf(categoryItem);

        if (index > -1) {
            bookmarks.get(index).title = categoryItem.title;
            bookmarks.get(index).color = categoryItem.color;
            bookmarks.get(index).createdAt = categoryItem.createdAt;

            bookmarkAdapter.notifyItemChanged(index);
        }
    }

    /**
     * A word was added to a group elsewhere. A known group gets its count raised by one. An
     * unknown group is inserted at the top with count 1 and added to the spinner at index 1, right
     * after the all-bookmarks entry.
     */
    @Override
    public void onBookmarkListWordAdded(int tabId, DictionaryGroup group) {
        Log.v("trace", "tracebookmark: addBookmarkItem: 1." + group.id);
        if (getTabId() != tabId) {
            if (bookmarks != null && bookmarkAdapter != null) {
                if (spinnerItems != null && spinnerAdapter != null) {
                    Log.v("trace", "tracebookmark: addBookmarkItem: 2." + group.id);

                    int bookIx = bookmarks.indexOf(group.stats);
                    if (bookIx > -1) {
                        bookmarks.get(bookIx).count++;
                        bookmarkAdapter.notifyItemChanged(bookIx);
                    } else {
                        group.stats.count = 1;
                        bookmarks.add(0, group.stats);
                        bookmarkAdapter.notifyDataSetChanged();

                        spinnerItems.add(1, new SpinnerItem(group.stats.id, group.stats.title));
                        spinnerAdapter.notifyDataSetChanged();
                    }

                    // The empty view tracks the group count only in list mode; in item mode it
                    // tracks the items.
                    if (selectedBookmark == null)
                        updateEmptyView(bookmarks.size());

                    // When the word went into the open group, its header item is tagged with the
                    // new bookmark item id and shown at the top, the same place the newest-first
                    // default sort puts it.
                    if (selectedBookmark != null && items != null && itemAdapter != null) {
                        if (group.stats.id == selectedBookmark.id) {
                            group.header.bookmarkItemId = group.id;

                            items.add(0, group.header);
                            itemAdapter.notifyDataSetChanged();
                            updateEmptyView(items.size());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stars the open group's item whose id comes from entry.getItemId(); items of other groups are
     * not loaded, so they need no update.
     */
    @Override
    public void onNoteAdded(int tabId, Entry entry) {
        if (getTabId() == tabId)
            return;

        if (entry == null)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null)
            return;

        if (bookmarkAdapter == null)
            return;

        int bookmarkId = entry.getItemId();

        int index = items.indexOf(new DictionaryItem(bookmarkId));
        if (index > -1) {
            items.get(index).starred = true;
            itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Mirror of onNoteAdded: the matching item loses its star.
     */
    @Override
    public void onNoteDeleted(int tabId, Entry entry) {
        if (getTabId() == tabId)
            return;

        if (entry == null)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null)
            return;

        if (bookmarkAdapter == null)
            return;

        int bookmarkId = entry.getItemId();

        int index = items.indexOf(new DictionaryItem(bookmarkId));
        if (index > -1) {
            items.get(index).starred = false;
            itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Unstars every starred item and rebinds only the rows that changed.
     */
    @Override
    public void onNotesCleared(int tabId) {
        if (tabId != getTabId()) {
            if (selectedBookmark == null || items == null || itemAdapter == null || bookmarkAdapter == null)
                return;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).starred) {
                    items.get(i).starred = false;
                    itemAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * A group created elsewhere goes to the top of the list and to index 1 of the spinner; the
     * list scrolls up first so the new row is in view.
     */
    @Override
    public void onBookmarkListAdded(int tabId, HistoryItem categoryItem) {
        Log.v("trace", "tracebookmark: addBookmark: 1." + categoryItem.label);
        if (tabId != getTabId()) {
            if (bookmarks != null && bookmarkAdapter != null && spinnerItems != null) {
                if (spinnerAdapter != null) {
                    Log.v("trace", "tracebookmark: addBookmark: 2." + categoryItem.label);
                    bookmarkList.scrollToPosition(0);
                    bookmarks.add(0, categoryItem);
                    bookmarkAdapter.notifyDataSetChanged();

                    spinnerItems.add(1, new SpinnerItem(categoryItem.id, categoryItem.title));
                    spinnerAdapter.notifyDataSetChanged();

                    if (selectedBookmark == null)
                        updateEmptyView(bookmarks.size());
                }
            }
        }
    }

    /**
     * Wipes all groups and items after a change elsewhere. Spinner entries are reset to the
     * all-bookmarks entry alone, and selecting it returns an open group to the list view through
     * the listener.
     */
    @Override
    public void onCountChanged2(int tabId) {
        if (tabId != getTabId()) {
            if (bookmarks != null && bookmarkAdapter != null && spinnerItems != null && spinnerAdapter != null && spinner != null) {
                // The size is read before clear() so the removal notice covers the old row range.
                int count = bookmarks.size();
                bookmarks.clear();
                bookmarkAdapter.notifyItemRangeRemoved(0, count);
                if (items != null)
                    items.clear();

                spinnerItems.clear();
                spinnerItems.add(new SpinnerItem(-1, getString(StringIds.all_bookmarks)));

                spinnerAdapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        }
    }

    /**
     * When a group is open, this closes it by selecting spinner entry 0 and returns false; in list
     * mode it returns true.
     */
    @Override
    public boolean shouldShowOptions() {
        if (selectedBookmark != null) {
            if (spinner != null)
                spinner.setSelection(0);
            return false;
        }
        return true;
    }

    /**
     * Here slot is a bookmark id and total is an item id. The group's count is lowered by one, and
     * when that group is open the item with id total is removed from the visible list.
     */
    @Override
    public void onBookmarkListWordRemoved(int tabId, int slot, int total) {
        if (getTabId() == tabId)
            return;

        if (bookmarks == null || bookmarkAdapter == null)
            return;

        int index = bookmarks.indexOf(new HistoryItem(slot));
        if (index > -1) {
            bookmarks.get(index).count--;
            bookmarkAdapter.notifyItemChanged(index);
        }

        if (selectedBookmark == null || items == null || itemAdapter == null)
            return;

        if (selectedBookmark.id == slot) {
            index = items.indexOf(new DictionaryItem(total));
            if (index > -1) {
                items.remove(index);
                itemAdapter.notifyDataSetChanged();
            }
            updateEmptyView(items.size());
        }
    }

    /**
     * Here slot is an item id. When it is in the open group, the item is removed and the group's
     * count and row are updated to match.
     */
    @Override
    public void onWordDeleted(int tabId, int slot) {
        if (getTabId() == tabId)
            return;

        if (selectedBookmark == null)
            return;

        if (items == null || itemAdapter == null || bookmarkAdapter == null)
            return;

        int index = items.indexOf(new DictionaryItem(slot));
        if (index > -1) {
            items.remove(index);
            itemAdapter.notifyDataSetChanged();
            selectedBookmark.count--;
            bookmarkAdapter.notifyItemChanged(bookmarks.indexOf(selectedBookmark));
        }
    }

    /**
     * Deletes one bookmark row, looked up by the position argument; confirmRemoveItems passes
     * bookmarkItemId there. It returns -1 with no open group, or else the number of rows deleted,
     * and the host receives the item id.
     */
    @Override
    public long countEntries(int item, int position, boolean fromSelection) {
        if (selectedBookmark == null)
            return -1;

        int totalDeleted = database.deleteBookmarkItem(position);
        if (totalDeleted > 0) {
            host.onBookmarkListWordRemoved(getTabId(), selectedBookmark.id, item);

            // With fromSelection set, the item also leaves the adapter's selection and the title
            // is refreshed; confirmRemoveItems passes false so it does not change the selection
            // list it is looping over.
            if (fromSelection) {
                if (actionMode != null && itemAdapter.getSelectedItems() != null && itemAdapter.getSelectedItems().size() > 0) {
                    if (itemAdapter.getSelectedItems().contains(new DictionaryItem(item))) {
                        itemAdapter.getSelectedItems().remove(new DictionaryItem(item));
                        updateActionModeTitle();
                    }
                }
            }

            int index = bookmarks.indexOf(selectedBookmark);
            if (index > -1) {

                // The item is still in items at this point, so one is subtracted and the result is
                // clamped at zero; for example, 3 items give a count of 2.
                bookmarks.get(index).count = items.size() - 1 < 0 ? 0 : items.size() - 1;

                bookmarkAdapter.notifyItemChanged(index);
            }
        }

        return totalDeleted;
    }

    /**
     * The argument is a bookmark id. After the user confirms, every item of that group is deleted;
     * on success the host is told, the list is emptied, the group's count is set to 0 and the
     * empty view is shown.
     */
    public void confirmClearBookmark(final int position) {

        Helper.showConfirmDialog(StringIds.confirm, 0, getContext(),
                true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        int totalDeleted = database.deleteBookmarkItemsOf(position);
                        if (totalDeleted > 0) {
                            host.onBookmarkListCleared(getTabId(), position);
                            Helper.showMessage(getView(),
                                    StringIds.bookmark_cleared, null);

                            // The size is read before clear() so notifyItemRangeRemoved covers
                            // every row that was shown.
                            int allCount = items.size();

                            if (items != null)
                                items.clear();
                            itemAdapter.notifyItemRangeRemoved(0, allCount);

                            int index = bookmarks.indexOf(new HistoryItem(position));
                            if (index > -1) {
                                bookmarks.get(index).count = 0;
                                bookmarkAdapter.notifyItemChanged(index);
                            }

                            updateEmptyView(0);

                            Analytics.logEvent(
                                    Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                                    Analytics.AnalyticsAction.CLEAR_ITEMS,
                                    getContext());
                        }
                    }
                });
    }

    /**
     * The argument is a bookmark id. After the user confirms, the group row and then its items are
     * deleted. The spinner entry and list row are removed, the spinner goes back to entry 0 so the
     * view returns to the list, and the host is told last.
     */
    public void confirmRemoveBookmark(final int position) {

        Helper.showConfirmDialog(StringIds.confirm, 0, getContext(),
                true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        int totalDeleted = database.deleteBookmark(position);
                        if (totalDeleted > 0) {
                            // The item rows are deleted only after the group row itself was
                            // deleted.
                            database.deleteBookmarkItemsOf(position);

                            Helper.showMessage(getView(),
                                    StringIds.bookmark_removed, null);

                            int index = spinnerItems.indexOf(new SpinnerItem(position, ""));
                            if (index > -1) {
                                spinnerItems.remove(index);
                                spinnerAdapter.notifyDataSetChanged();
                            }

                            spinner.setSelection(0);

                            index = bookmarks.indexOf(new HistoryItem(position));
                            if (index > -1) {
                                bookmarks.remove(index);
                                bookmarkAdapter.notifyItemRemoved(index);
                            }

                            host.onBookmarkListDeleted(getTabId(), position);

                            Analytics.logEvent(
                                    Analytics.AnalyticsScreen.BOOKMARK,
                                    Analytics.AnalyticsAction.REMOVE,
                                    getContext());
                        }
                    }
                });
    }

    /**
     * Reloads items when the item list is already showing. The spinner index is mapped to a
     * bookmark by id, the items are read on the thread pool, and the adapter is rebuilt on the UI
     * thread.
     */
    private void loadItemsForSpinner(int index) {
        SpinnerItem sp = spinnerItems.get(index);
        if (sp == null)
            return;

        int historyIndex = bookmarks.indexOf(new HistoryItem(sp.id));
        if (historyIndex < 0)
            return;

        selectedBookmark = bookmarks.get(historyIndex);
        if (selectedBookmark == null)
            return;

        new BackgroundTask() {
            @Override
            protected String doInBackground(String... param) {
                // The field is written from the worker thread; it is only read on the UI thread
                // after onPostExecute.
                items = null;
                items = database.getBookmarkItems(selectedBookmark.id);
                return null;
            }

            @Override
            protected void onPostExecute(String object) {
                super.onPostExecute(object);

                if (getActivity() == null)
                    return;

                // Any selection belongs to the previous adapter, so the mode is ended before the
                // new adapter replaces it.
                if (actionMode != null)
                    actionMode.finish();

                itemAdapter = new WordListAdapter(getActivity(), BookmarkFragment.this, items);

                itemList.setAdapter(itemAdapter);
                updateEmptyView(items.size());
                updateMenuVisibility();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Switches from the group list to an item list. The groups fade and shrink to 0.99 scale over
     * 100 ms; only when that ends is the list hidden and the item load started, and the items then
     * fade in once loaded.
     */
    private void loadItemsAnimated(int index) {
        SpinnerItem sp = spinnerItems.get(index);
        if (sp == null)
            return;

        int historyIndex = bookmarks.indexOf(new HistoryItem(sp.id));
        if (historyIndex < 0)
            return;

        selectedBookmark = bookmarks.get(historyIndex);
        if (selectedBookmark == null)
            return;

        final BackgroundTask backgroundTask = new BackgroundTask() {
            @Override
            protected String doInBackground(String... param) {
                items = null;
                items = database.getBookmarkItems(selectedBookmark.id);
                return null;
            }

            @Override
            protected void onPostExecute(String object) {
                super.onPostExecute(object);

                if (getActivity() == null)
                    return;

                // The stored item sort is reset to bi_id descending, the default newest-first
                // order the database returns.
                Settings.putFilterPreference(getContext(),
                        "last_bookmark_sort_column", "bi_id");
                Settings.putFilterPreference(getContext(),
                        "last_bookmark_sort_type", SqlQueries.SORT_DESC);

                if (actionMode != null)
                    actionMode.finish();

                itemAdapter = new WordListAdapter(getActivity(), BookmarkFragment.this, items);

                // Alpha starts at 0 so the fade-in below animates from fully transparent.
                itemList.setAlpha(0);
                itemList.setVisibility(View.VISIBLE);
                itemList.setAdapter(itemAdapter);
                updateEmptyView(items.size());
                updateMenuVisibility();

                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofFloat(itemList, View.SCALE_Y, 0.99f, 1.0F))
                        .with(ObjectAnimator.ofFloat(itemList, View.SCALE_X, 0.99f, 1.0F))
                        .with(ObjectAnimator.ofFloat(itemList, View.ALPHA, 0F, 1.0F));
                set.setDuration(100).setInterpolator(new AccelerateInterpolator());
                set.start();
            }
        };


        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(bookmarkList, View.SCALE_Y, 1.0F, 0.99f))
                .with(ObjectAnimator.ofFloat(bookmarkList, View.SCALE_X, 1.0F, 0.99f))
                .with(ObjectAnimator.ofFloat(bookmarkList, View.ALPHA, 1.0F, 0F));
        set.setDuration(100).setInterpolator(new AccelerateInterpolator());
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                bookmarkList.setVisibility(View.GONE);
                itemList.setVisibility(View.VISIBLE);
                backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Reloads all groups. The list and adapter are cleared on the UI thread, the database is read
     * on a new thread, and the results plus a rebuilt spinner list are posted back. The default
     * sort item is checked because database order replaces any in-memory sort.
     */
    private void reloadAllBookmarks() {
        Log.v("trace", "tracebookmark: 1");
        if (bookmarks == null || bookmarkAdapter == null || bookmarkList == null)
            return;

        bookmarks.clear();
        bookmarkAdapter.notifyDataSetChanged();
        bookmarkList.scrollToPosition(0);
        sortDefaultItem.setChecked(true);

        Log.v("trace", "tracebookmark: 2");
        Runnable load = new Runnable() {
            @Override
            public void run() {
                Log.v("trace", "tracebookmark: 3");

                Log.v("trace", "tracebookmark: 3. db" + (database == null));
                Log.v("trace", "tracebookmark: 3. bookmarks" + (bookmarks == null));
                Log.v("trace", "tracebookmark: 3. getActivity()" + (getActivity() == null));
                Log.v("trace", "tracebookmark: 3. spinnerItems" + (spinnerItems == null));

                // The worker thread gives up when the fragment has detached or its state is gone,
                // leaving the already-cleared list empty.
                if (database == null || bookmarks == null || bookmarkAdapter == null
                        || getActivity() == null || spinnerItems == null) {
                    return;
                }

                // If the read throws, this empty list is used, so the UI update still runs and
                // shows no groups.
                List<HistoryItem> tmpHistories = new ArrayList<>();
                Log.v("trace", "tracebookmark: 4");
                try {
                    tmpHistories = database.getAllBookmarks();
                    Log.v("trace", "tracebookmark: 5: " + tmpHistories.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<HistoryItem> loadedHistories = tmpHistories;

                // The list and spinner data are changed only on the UI thread, because the
                // adapters read them there.
                getActivity().runOnUiThread(() -> {
                    bookmarks.addAll(loadedHistories);

                    spinnerItems.clear();
                    spinnerItems.add(new SpinnerItem(-1, getString(StringIds.all_bookmarks)));
                    for (HistoryItem item : bookmarks) {
                        spinnerItems.add(new SpinnerItem(item.id, item.title));
                    }

                    Log.v("trace", "tracebookmark: 6");
                    bookmarkAdapter.notifyDataSetChanged();
                    spinnerAdapter.notifyDataSetChanged();
                });
            }
        };

        Thread loadThread = new Thread(null, load);
        loadThread.start();
    }

    /**
     * Sorts the open group's items in memory. Type 0 is newest bookmarkItemId first, 1 oldest
     * first, 2 names Z to A and 3 names A to Z, ignoring case. For example, ids 4, 9 and 2 with
     * type 0 give 9, 4, 2.
     */
    private void sortItems(final int type) {
        if (items == null)
            return;

        Collections.sort(items, new Comparator<DictionaryItem>() {
            @Override
            public int compare(DictionaryItem t1, DictionaryItem t2) {
                if (type == 3)
                    return t1.name.compareToIgnoreCase(t2.name);
                if (type == 2)
                    return -t1.name.compareToIgnoreCase(t2.name);
                if (type == 1)
                    return t1.bookmarkItemId > t2.bookmarkItemId ? 1 : -1;
                return t1.bookmarkItemId < t2.bookmarkItemId ? 1 : -1;
            }
        });

        itemList.scrollToPosition(0);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Same scheme as sortItems, but over groups: types 0 and 1 order by updatedAt, newest or
     * oldest first, and types 2 and 3 order by title, descending or ascending.
     */
    private void sortBookmarks(final int type) {


        Collections.sort(bookmarks, (bookmarkItem, bookmarkItem1) -> {
            if (type == 3)
                return bookmarkItem.title.compareToIgnoreCase(bookmarkItem1.title);
            if (type == 2)
                return -bookmarkItem.title.compareToIgnoreCase(bookmarkItem1.title);
            if (type == 1)
                return bookmarkItem.updatedAt > bookmarkItem1.updatedAt ? 1 : -1;
            return bookmarkItem.updatedAt < bookmarkItem1.updatedAt ? 1 : -1;
        });
        bookmarkList.scrollToPosition(0);
        bookmarkAdapter.notifyDataSetChanged();
    }

    /**
     * Adds every unselected item to the adapter's selection list directly, without rebinding each
     * row, and updates the action mode count on each pass; the first pass starts the mode.
     */
    private void selectAllItems() {
        if (items == null || itemAdapter == null)
            return;

        if (items.size() == 0)
            return;

        for (DictionaryItem item : items) {
            if (!itemAdapter.getSelectedItems().contains(item)) {
                itemAdapter.getSelectedItems().add(item);
            }
            updateActionModeCount();
        }
    }

    /**
     * Starts the action mode when something is selected and none is running, then shows the count
     * as its title; with no selection it does nothing.
     */
    private void updateActionModeCount() {
        if (itemAdapter.getSelectedCount() > 0) {
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                        new ActionCallback());
                itemAdapter.notifyDataSetChanged();
            }

            actionMode.setTitle(String.valueOf(itemAdapter.getSelectedCount()));
        }
    }

    /**
     * Opens LabelEditDialog with mode 0 and no bookmark; failures to show it are sent to
     * Crashlytics.
     */
    private void backupBookmarks() {

        if (getActivity() == null || getActivity().isFinishing())
            return;

        try {
            LabelEditDialog.showEditDialog(getActivity(), 0, null);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a set holding only the open group and shows TrainingSetupDialog. startQuiz differs
     * only in the second argument and the analytics action; a dialog that fails to show is
     * ignored, but the event is still logged.
     */
    private void startTraining() {
        if (selectedBookmark == null)
            return;

        Set.BookmarkSet set = new Set.BookmarkSet();
        set.addBookmark(selectedBookmark.id);
        try {
            TrainingSetupDialog.newInstanceWithSet(1, 1, set).show(getFragmentManager(), "set_manager");
        } catch (Exception e) {
            // the dialog is skipped if it cannot be shown
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.TRAINING,
                getContext());
    }

    private void startQuiz() {
        if (selectedBookmark == null)
            return;

        Set.BookmarkSet set = new Set.BookmarkSet();
        set.addBookmark(selectedBookmark.id);
        try {
            TrainingSetupDialog.newInstanceWithSet(1, 2, set).show(getFragmentManager(), "set_manager");
        } catch (Exception e) {
            // the dialog is skipped if it cannot be shown
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.QUIZ,
                getContext());
    }

    /**
     * Returns from an item list to the group list. Items fade out, and only at the end are items,
     * itemAdapter and selectedBookmark cleared and the menu reset, so the rows stay bound while
     * they fade. The group list then fades back in.
     */
    private void showBookmarkList() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(itemList, View.SCALE_Y, 1.0F, 0.99f))
                .with(ObjectAnimator.ofFloat(itemList, View.SCALE_X, 1.0F, 0.99f))
                .with(ObjectAnimator.ofFloat(itemList, View.ALPHA, 1.0F, 0F));
        set.setDuration(100).setInterpolator(new AccelerateInterpolator());
        // The animation starts only when the view exists; the reset in the end listener runs only
        // if it started.
        if (itemList != null) {
            set.start();
        }
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (itemList != null) {
                    itemList.setVisibility(View.GONE);
                }
                items = null;
                itemAdapter = null;
                selectedBookmark = null;
                updateMenuVisibility();

                updateEmptyView(bookmarks != null ? bookmarks.size() : 0);
                if (bookmarkList != null) {
                    bookmarkList.setAlpha(0);
                    bookmarkList.setVisibility(View.VISIBLE);

                    AnimatorSet set = new AnimatorSet();
                    set.play(ObjectAnimator.ofFloat(bookmarkList, View.SCALE_Y, 0.99f, 1.0F))
                            .with(ObjectAnimator.ofFloat(bookmarkList, View.SCALE_X, 0.99f, 1.0F))
                            .with(ObjectAnimator.ofFloat(bookmarkList, View.ALPHA, 0F, 1.0F));
                    set.setDuration(100).setInterpolator(new AccelerateInterpolator());
                    set.start();
                }
            }
        });
    }

    /**
     * Opens LabelEditDialog in mode 1 for the open group; it does nothing in list mode or while
     * the activity is finishing.
     */
    public void exportSelectedBookmark() {

        if (selectedBookmark == null) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing())
            return;

        try {
            LabelEditDialog.showEditDialog(getActivity(), 1, selectedBookmark);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Collects the ids of every item in the open group, in display order, and shows an export
     * dialog for them. The analytics event is logged even when the activity is finishing and the
     * dialog is not shown.
     */
    private void exportAllItems() {
        if (items == null)
            return;

        int count = items.size();
        int[] itemIds = new int[count];
        for (int i = 0; i < items.size(); i++) {
            DictionaryItem item = items.get(i);
            itemIds[i] = item.id;
        }

        final DialogFragment dialog = ExportDialog.newInstance(itemIds);

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.EXPORT_DLG,
                getContext()
        );
    }

    /**
     * Same as exportAllItems, but it uses the ids of the adapter's current selection.
     */
    private void exportSelectedItems() {
        if (itemAdapter == null || itemAdapter.getSelectedItems() == null || itemAdapter.getSelectedItems().size() == 0)
            return;

        int count = itemAdapter.getSelectedItems().size();
        int[] itemIds = new int[count];
        for (int i = 0; i < count; i++) {
            DictionaryItem item = itemAdapter.getSelectedItems().get(i);
            itemIds[i] = item.id;
        }

        final DialogFragment dialog = ExportDialog.newInstance(itemIds);

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "export_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.EXPORT_DLG,
                getContext());
    }

    /**
     * Passes the selected ids to BookmarkDialog in reverse order; for example, a selection a, b, c
     * gives c, b, a. More than one id uses ADD_ITEMS mode; a single id uses ADD_ITEM.
     */
    private void addSelectedToList() {
        if (itemAdapter == null || itemAdapter.getSelectedItems() == null || itemAdapter.getSelectedItems().size() == 0)
            return;

        int count = itemAdapter.getSelectedItems().size();
        int[] array = new int[count];
        for (int i = 0; i < count; i++) {
            array[i] = itemAdapter.getSelectedItems().get(count - 1 - i).id;
        }

        BookmarkDialog dialog = BookmarkDialog.newInstance(array,
                array.length > 1 ? BookmarkDialog.AddMode.ADD_ITEMS : BookmarkDialog.AddMode.ADD_ITEM);
        // When the dialog completes, the selection is cleared and the action mode ends.
        dialog.setCallback(new BookmarkDialog.Callback() {
            @Override
            public void onComplete() {
                if (itemAdapter != null)
                    itemAdapter.clearSelection();

                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }

                Helper.showMessage(getView(), StringIds.done, null);
            }
        });

        // The dialog is already built, but it is not shown while the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        try {
            dialog.show(getFragmentManager(), "bookmark_dialog");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Switches the options menu between the two modes. Item mode hides group-level actions and
     * shows item actions; list mode does the reverse. Item actions are enabled only when the open
     * group has at least one item.
     */
    private void updateMenuVisibility() {
        if (selectedBookmark != null) {
            if (sortItem != null)
                sortItem.setVisible(false);

            if (refreshItem != null)
                refreshItem.setVisible(false);

            if (backupItem != null)
                backupItem.setVisible(false);

            if (editItem != null)
                editItem.setVisible(true);

            if (exportAllItem != null)
                exportAllItem.setVisible(true);

            if (trainingItem != null)
                trainingItem.setVisible(true);

            if (quizItem != null)
                quizItem.setVisible(true);

            if (ttsItem != null) {
                ttsItem.setVisible(true);
            }

            if (infoItem != null) {
                infoItem.setVisible(true);
            }

            if (clearItem != null) {
                clearItem.setVisible(true);
            }

            if (removeItem != null) {
                removeItem.setVisible(true);
            }

            if (addItem != null) {
                addItem.setVisible(true);
            }

            // Checks item_sort_default, matching the newest-first item order a freshly loaded
            // group starts with.
            if (manageSetsItem != null)
                manageSetsItem.setChecked(true);

            // Items are null until the load finishes, so these actions stay disabled until the
            // loader calls this method again.
            if (exportAllItem != null)
                exportAllItem.setEnabled(items != null && items.size() > 0);

            if (trainingItem != null)
                trainingItem.setEnabled(items != null && items.size() > 0);

            if (quizItem != null)
                quizItem.setEnabled(items != null && items.size() > 0);

            if (ttsItem != null) {
                ttsItem.setEnabled(items != null && items.size() > 0);
            }

            if (addItem != null) {
                addItem.setEnabled(items != null && items.size() > 0);
            }

            if (clearItem != null) {
                clearItem.setEnabled(items != null && items.size() > 0);
            }

        } else {
            if (sortItem != null)
                sortItem.setVisible(true);

            if (refreshItem != null)
                refreshItem.setVisible(true);

            if (backupItem != null)
                backupItem.setVisible(true);

            if (editItem != null)
                editItem.setVisible(false);

            if (exportAllItem != null)
                exportAllItem.setVisible(false);

            if (trainingItem != null)
                trainingItem.setVisible(false);

            if (quizItem != null)
                quizItem.setVisible(false);

            if (ttsItem != null) {
                ttsItem.setVisible(false);
            }

            if (infoItem != null) {
                infoItem.setVisible(false);
            }

            if (clearItem != null) {
                clearItem.setVisible(false);
            }

            if (removeItem != null) {
                removeItem.setVisible(false);
            }

            if (addItem != null) {
                addItem.setVisible(false);
            }
        }
    }

    /**
     * After the user confirms, each selected item is deleted through countEntries, and successful
     * ones leave items. The group's count is then set to the remaining size, the mode ends, and a
     * message is shown.
     */
    private void confirmRemoveItems() {
        if (itemAdapter == null || itemAdapter.getSelectedItems() == null || itemAdapter.getSelectedItems().size() == 0)
            return;

        if (selectedBookmark == null)
            return;

        Helper.showConfirmDialog(StringIds.confirm, 0, getContext(),
                true, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < itemAdapter.getSelectedItems().size(); i++) {
                            DictionaryItem selectedItem = itemAdapter.getSelectedItems().get(i);
                            // fromSelection is false so countEntries does not remove entries from
                            // the selection list this loop is walking.
                            long result = countEntries(selectedItem.id, selectedItem.bookmarkItemId, false);
                            if (result > 0) {
                                items.remove(selectedItem);
                            }
                        }

                        itemAdapter.notifyDataSetChanged();
                        updateEmptyView(items.size());

                        int bookIx = bookmarks.indexOf(selectedBookmark);

                        if (bookIx > -1) {
                            bookmarks.get(bookIx).count = items.size();
                            bookmarkAdapter.notifyItemChanged(bookIx);
                        }

                        actionMode.finish();

                        Helper.showMessage(getView(),
                                StringIds.items_removed, null);
                    }
                });
    }

    /**
     * Shows the TTS dialog for every item of the open group; an empty group shows nothing and logs
     * no event.
     */
    private void showTtsAll() {
        if (items == null)
            return;

        int count = items.size();
        int[] itemIds = new int[count];
        for (int i = 0; i < items.size(); i++) {
            DictionaryItem item = items.get(i);
            itemIds[i] = item.id;
        }

        if (count <= 0)
            return;

        final DialogFragment dialog = TtsDialogFragment.newInstance(itemIds);

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "tts_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.TTS_PLAYER,
                getContext());
    }

    /**
     * Shows the TTS dialog for the selected items only; an empty selection returns before any
     * dialog or event.
     */
    private void showTtsSelected() {
        if (itemAdapter == null || itemAdapter.getSelectedItems() == null || itemAdapter.getSelectedItems().size() == 0)
            return;

        int count = itemAdapter.getSelectedItems().size();
        int[] itemIds = new int[count];
        for (int i = 0; i < count; i++) {
            DictionaryItem item = itemAdapter.getSelectedItems().get(i);
            itemIds[i] = item.id;
        }

        if (count <= 0)
            return;

        final DialogFragment dialog = TtsDialogFragment.newInstance(itemIds);

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "tts_dialog");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        Analytics.logEvent(
                Analytics.AnalyticsScreen.PAGE_BOOKMARK,
                Analytics.AnalyticsAction.TTS_PLAYER,
                getContext()
        );
    }

    /**
     * Shows the new count when items remain selected and ends the mode when none do; countEntries
     * calls it after removing an item from the selection.
     */
    private void updateActionModeTitle() {
        if (itemAdapter == null)
            return;

        final boolean hasSelection = itemAdapter.getSelectedCount() > 0;
        if (hasSelection && actionMode != null) {
            actionMode.setTitle(String.valueOf(itemAdapter.getSelectedCount()));
        } else if (!hasSelection && actionMode != null) {
            actionMode.finish();
        }
    }

    public static void warmUp() {
    }

    /**
     * Clears the reference here as well as in the callback, so the field is null as soon as this
     * returns.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Opens the spinner dropdown as if the spinner itself were tapped.
     */
    private void onSpinnerButtonClick(View view) {
        spinner.performClick();
    }

}
