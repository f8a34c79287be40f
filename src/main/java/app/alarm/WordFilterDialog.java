/*
 * Presents a full-screen dialog of check-box rows where the user picks which sources feed word
 * selection, and writes that choice into the static FilterManager as a list of manual filters.
 * onCreate loads the list data and seeds both id selections with -1, meaning all items.
 * onCreateDialog then binds the views, hides rows whose setting is off, and fills the controls
 * either from the saved bundle or from FilterManager's current mode and filters. Row clicks toggle
 * boxes or open lazily built popup menus that edit the id lists and the history period, and each
 * edit refreshes its summary label. Save checks that a visible box is ticked, clears
 * FilterManager, adds one filter per ticked visible source and dismisses; cancel only logs and
 * dismisses.
 */
package app.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import analytics.Analytics;
import app.backup.BasePage;
import app.backup.DictionaryItem;
import app.backup.HistoryItem;
import app.backup.CategoryIcons;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.FilterManager;
import com.bravolor.mainmodel.helper.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick and one onCheckedChanged route all input: the class listens for clicks on the six
 * rows and both buttons, and for checked changes on the five source boxes but not the all box.
 */
public class WordFilterDialog extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Keys for the arguments that onCreate reads back; the action type is stored under its enum
     * name.
     */
    public static String ARG_ITEM_ID = "item_key_id";
    public static String ARG_ACTION_TYPE = "action_type";
    /**
     * Set in onCreateDialog by casting the activity, which throws if the activity is not a
     * BasePage.
     */
    BasePage host;

    public enum ActionType {
        TYPE_RANDOM, TYPE_PREVIOUS, TYPE_NEXT;
    }

    View allRow, favoriteRow, periodRow, categoryRow, noteToggleRow, notesRow;
    CheckBox allCheckBox, bookmarkCheckBox, historyCheckBox, categoryCheckBox, favoriteCheckBox, noteCheckBox;
    TextView periodLabel, categoryLabel, notesLabel, unusedLabel;
    PopupMenu periodMenu, categoryMenu, noteMenu;
    /**
     * Entries listed in the menu opened from the bookmark row; their ids fill selectedCategoryIds.
     */
    List<HistoryItem> categories;
    /**
     * In both lists -1 stands for all items, and the menu handlers never keep it next to specific
     * ids; an empty list is shown as nothing selected. selectedCategoryIds feeds the BOOKMARK
     * filter and selectedNoteIds feeds the CATEGORY filter.
     */
    List<Integer> selectedCategoryIds, selectedNoteIds;
    DictionaryDatabase database;
    /**
     * Starts at ALL and is changed by the period menu, by a MANUAL history filter or by the saved
     * bundle.
     */
    private FilterManager.Period historyPeriod = FilterManager.Period.ALL;
    /**
     * Loaded only when category mode is enabled and null otherwise. Its readers are reached only
     * through the category row and label, which are gated by the same setting.
     */
    List<DictionaryItem> notes;
    /**
     * While true, checking or unchecking any source box clears the all box. The all-row handler
     * sets it false around its own bulk updates so that they don't undo the all box it just set.
     */
    boolean ignoreEvent = true;
    ActionType actionType;
    int itemId;

    /**
     * Runs after onCreate, so both id lists already exist and hold [-1] when the bundle restore
     * below clears and refills them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        if (savedInstanceState != null) {
            // The period was saved by enum name and is parsed back with valueOf, so the key must
            // be present whenever a bundle is passed.
            historyPeriod = FilterManager.Period.valueOf(savedInstanceState.getString("selected_history"));
            // The bundle keys cross the field names: selected_bookmarks holds selectedCategoryIds
            // and selected_categories holds selectedNoteIds, matching what onSaveInstanceState
            // writes.
            int[] restored = savedInstanceState.getIntArray("selected_bookmarks");
            if (restored != null) {
                selectedCategoryIds.clear();
                for (int item : restored) {
                    selectedCategoryIds.add(item);
                }
            }

            int[] cats = savedInstanceState.getIntArray("selected_categories");
            if (cats != null) {
                selectedNoteIds.clear();
                for (int c : cats) {
                    selectedNoteIds.add(c);
                }
            }

        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutRes.wordFilterDialog, null);

        host = (BasePage) getActivity();

        // Ids and fields don't pair by name: the bookmark row id goes to categoryRow, the history
        // row id to periodRow, the note row id to noteToggleRow and the category row id to
        // notesRow. onClick dispatches by id, not by field.
        allRow = dialogView.findViewById(IdRes.allRow);
        favoriteRow = dialogView.findViewById(IdRes.favoriteRow);
        categoryRow = dialogView.findViewById(IdRes.bookmarkRow);
        periodRow = dialogView.findViewById(IdRes.historyRow);
        noteToggleRow = dialogView.findViewById(IdRes.noteRow);
        notesRow = dialogView.findViewById(IdRes.categoryRow);


        allRow.setOnClickListener(this);
        favoriteRow.setOnClickListener(this);
        categoryRow.setOnClickListener(this);
        periodRow.setOnClickListener(this);
        noteToggleRow.setOnClickListener(this);
        notesRow.setOnClickListener(this);


        allCheckBox = dialogView.findViewById(IdRes.allCheckBox);
        favoriteCheckBox = dialogView.findViewById(IdRes.favoriteCheckBox);
        historyCheckBox = dialogView.findViewById(IdRes.historyCheckBox);
        bookmarkCheckBox = dialogView.findViewById(IdRes.bookmarkCheckBox);
        noteCheckBox = dialogView.findViewById(IdRes.noteCheckBox);
        categoryCheckBox = dialogView.findViewById(IdRes.categoryCheckBox);


        periodLabel = dialogView.findViewById(IdRes.historyPeriodText);
        categoryLabel = dialogView.findViewById(IdRes.bookmarkText);
        notesLabel = dialogView.findViewById(IdRes.categoryText);
        unusedLabel = dialogView.findViewById(IdRes.secondaryText);


        View btnCancel = dialogView.findViewById(IdRes.cancelButton);
        btnCancel.setOnClickListener(this);

        View btnSave = dialogView.findViewById(IdRes.saveButton);
        btnSave.setOnClickListener(this);


        // Each optional row is shown only when its setting is on. applyFilter checks the same
        // settings with the same numeric codes, so a box on a hidden row never yields a filter.
        // The all row is always visible.
        notesRow.setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);
        favoriteRow.setVisibility(Settings.isPageVisible(getContext(), 3) ? View.VISIBLE : View.GONE);
        categoryRow.setVisibility(Settings.isPageVisible(getContext(), 5) ? View.VISIBLE : View.GONE);
        periodRow.setVisibility(Settings.isPageVisible(getContext(), 2) ? View.VISIBLE : View.GONE);
        noteToggleRow.setVisibility(Settings.isPageVisible(getContext(), 8) ? View.VISIBLE : View.GONE);


        // The all box gets no checked-change listener, so setting it never reaches
        // onCheckedChanged. Listeners are attached before restoreCheckedState, so the seeding
        // below passes through them.
        bookmarkCheckBox.setOnCheckedChangeListener(this);
        historyCheckBox.setOnCheckedChangeListener(this);
        categoryCheckBox.setOnCheckedChangeListener(this);
        favoriteCheckBox.setOnCheckedChangeListener(this);
        noteCheckBox.setOnCheckedChangeListener(this);


        // A fresh dialog seeds the boxes and selections from FilterManager. On recreation only the
        // id lists and the period from the bundle are applied here.
        if (savedInstanceState == null) {
            restoreCheckedState();
        }

        // Labels are refreshed once the lists are final. The notes label is skipped when category
        // mode is off because notes is then null.
        refreshPeriodLabel();
        refreshCategoryLabel();
        if (Settings.isCategoryModeEnabled(getContext()))
            refreshNotesLabel();

        // A plain Dialog with no title bar that fills the window and closes on a touch outside it.
        Dialog myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(dialogView);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return myDialog;

    }

    /**
     * Shows nothing selected for an empty list and all items when -1 is present; otherwise it
     * joins, with commas, the names of loaded notes whose first value is selected. Example:
     * selection [4, 9] with notes A (4), B (7), C (9) gives A, C. Ids that match no note are
     * dropped, and if none match the label falls back to nothing selected.
     */
    private void refreshNotesLabel() {
        if (selectedNoteIds.size() == 0) {
            notesLabel.setText(StringIds.nothingSelected);
        } else if (selectedNoteIds.contains(-1)) {
            notesLabel.setText(StringIds.allItems);
        } else {
            List<String> lable = new ArrayList<>();
            for (DictionaryItem listItem : notes) {
                // Every entry in notes is cast to CategoryIcons, so the list must hold only that
                // type.
                CategoryIcons item = (CategoryIcons) listItem;
                if (selectedNoteIds.contains(item.first))
                    lable.add(item.name);
            }
            if (lable.size() == 0) {
                notesLabel.setText(StringIds.nothingSelected);

            } else
                notesLabel.setText(TextUtils.join(", ", lable));
        }
    }

    /**
     * Maps the period to its label string; any value not matched, ALL included, shows the all
     * label.
     */
    private void refreshPeriodLabel() {

        if (historyPeriod == FilterManager.Period.HOUR) {

            periodLabel.setText(StringIds.periodHour);

        } else if (historyPeriod == FilterManager.Period.DAY) {

            periodLabel.setText(StringIds.periodDay);

        } else if (historyPeriod == FilterManager.Period.WEEK) {

            periodLabel.setText(StringIds.periodWeek);

        } else if (historyPeriod == FilterManager.Period.MONTH) {

            periodLabel.setText(StringIds.periodMonth);

        } else {
            periodLabel.setText(StringIds.periodAll);

        }
    }

    /**
     * Fills the controls from FilterManager's current state. In AUTO mode a single box is chosen
     * from the last description source code saved in Settings, using the same codes as the row
     * visibility checks. In MANUAL mode each stored filter ticks its box. Each setChecked on a
     * source box passes through onCheckedChanged with ignoreEvent true, which leaves the all box
     * unchecked.
     */
    private void restoreCheckedState() {

        if (FilterManager.mode == FilterManager.FilterMode.AUTO) {
            int lastMode = Settings.getLastDescriptionSource(getContext());

            if (lastMode == 3) {
                favoriteCheckBox.setChecked(true);
            } else if (lastMode == 2) {
                historyCheckBox.setChecked(true);
            } else if (lastMode == 5) {
                // The last saved bookmark id replaces the default [-1] only when it is zero or
                // greater; a negative value keeps all items.
                bookmarkCheckBox.setChecked(true);
                if (Settings.getLastBookmarkSource(getContext()) > -1) {
                    selectedCategoryIds.clear();
                    selectedCategoryIds.add(Settings.getLastBookmarkSource(getContext()));
                }
            } else if (lastMode == 8) {
                noteCheckBox.setChecked(true);
            } else if (lastMode == 1) {

                // Category restore
                if (Settings.isCategoryModeEnabled(getContext())) {
                    categoryCheckBox.setChecked(true);
                    Settings.getLastCategorySource(getContext());

                } else {
                    allCheckBox.setChecked(true);
                }
            } else
                allCheckBox.setChecked(true);
        } else if (FilterManager.mode == FilterManager.FilterMode.MANUAL) {
            // Each lookup builds a probe FilterItem that carries only the type and finds it with
            // indexOf, which compares by equals. A missing type gives -1 and a null local.
            // Bookmark and category entries are cast to BookmarkFilter, and history to
            // HistoryFilter.
            int allIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.ALL));
            FilterManager.FilterItem all = allIndex > -1 ? FilterManager.filters.get(allIndex) : null;

            int favoriteIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));
            FilterManager.FilterItem favorite = favoriteIndex > -1 ? FilterManager.filters.get(favoriteIndex) : null;

            int bookmarkIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.BOOKMARK));
            FilterManager.BookmarkFilter bookmark = bookmarkIndex > -1 ? (FilterManager.BookmarkFilter) FilterManager.filters.get(bookmarkIndex) : null;

            int historyIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.HISTORY));
            FilterManager.HistoryFilter period = historyIndex > -1 ? (FilterManager.HistoryFilter) FilterManager.filters.get(historyIndex) : null;

            int noteIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.NOTE));
            FilterManager.FilterItem note = noteIndex > -1 ? FilterManager.filters.get(noteIndex) : null;

            int categoryIndex = FilterManager.filters.indexOf(new FilterManager.FilterItem(FilterManager.FilterType.CATEGORY));
            FilterManager.BookmarkFilter category = categoryIndex > -1 ? (FilterManager.BookmarkFilter) FilterManager.filters.get(categoryIndex) : null;


            // An ALL filter takes precedence: only the all box is ticked and the other stored
            // filters are ignored.
            if (all != null) {
                allCheckBox.setChecked(true);
            } else {
                if (favorite != null) {
                    favoriteCheckBox.setChecked(true);
                }

                if (note != null) {
                    noteCheckBox.setChecked(true);
                }

                if (period != null) {
                    historyCheckBox.setChecked(true);
                    historyPeriod = period.period;
                }
                if (bookmark != null) {
                    bookmarkCheckBox.setChecked(true);

                    // A null id list, or one that contains -1, both mean every item and collapse
                    // to [-1]; otherwise the stored ids are copied in. Example: [3, -1, 8] becomes
                    // [-1], while [3, 8] stays [3, 8].
                    selectedCategoryIds.clear();
                    if (bookmark.bookmarkIds == null) {
                        selectedCategoryIds.add(-1);
                    } else if (bookmark.bookmarkIds.indexOf(-1) > -1) {
                        selectedCategoryIds.add(-1);
                    } else {
                        selectedCategoryIds.addAll(bookmark.bookmarkIds);
                    }
                }
                // Applies the bookmark filter's rule to the category filter and selectedNoteIds.
                if (category != null) {
                    categoryCheckBox.setChecked(true);
                    selectedNoteIds.clear();
                    if (category.bookmarkIds == null) {
                        selectedNoteIds.add(-1);
                    } else if (category.bookmarkIds.indexOf(-1) > -1) {
                        selectedNoteIds.add(-1);
                    } else {
                        for (int c : category.bookmarkIds) {
                            selectedNoteIds.add(c);
                        }
                    }
                }
            }

        }


    }

    /**
     * Packs the item id, and the action type by enum name, into the arguments that onCreate reads
     * back.
     */
    public static WordFilterDialog newInstance(int itemId, ActionType actionFlag) {
        WordFilterDialog fragment = new WordFilterDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_ID, itemId);
        args.putString(ARG_ACTION_TYPE, actionFlag.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A box counts only if its row is visible under the same settings that set visibility, so the
     * check and the build step agree. Example: with the favorite row hidden and only its box
     * ticked, anyIsChecked stays false, a toast is shown and FilterManager is left untouched.
     */
    private void applyFilter() {


        // Find at least one selected


        boolean anyIsChecked = false;
        if (allCheckBox.isChecked()) {
            anyIsChecked = true;
        } else {


            if (Settings.isPageVisible(getContext(), 3) && favoriteCheckBox.isChecked())
                anyIsChecked = true;

            if (Settings.isPageVisible(getContext(), 5) && bookmarkCheckBox.isChecked())
                anyIsChecked = true;

            if (Settings.isPageVisible(getContext(), 2) && historyCheckBox.isChecked())
                anyIsChecked = true;

            if (Settings.isPageVisible(getContext(), 8) && noteCheckBox.isChecked())
                anyIsChecked = true;

            if (Settings.isCategoryModeEnabled(getContext()) && categoryCheckBox.isChecked())
                anyIsChecked = true;
        }

        if (!anyIsChecked) {
            Toast.makeText(getContext(), StringIds.noFilterSelected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Existing filters are cleared and the mode forced to MANUAL only after the check passes,
        // so a rejected save keeps the previous state.
        FilterManager.clearFilters();
        FilterManager.setMode(FilterManager.FilterMode.MANUAL);


        // When all is ticked, a single ALL filter is added and the individual boxes are not
        // consulted.
        if (allCheckBox.isChecked()) {
            FilterManager.addFilter(new FilterManager.FilterItem(FilterManager.FilterType.ALL));
        } else {
            if (Settings.isPageVisible(getContext(), 3) && favoriteCheckBox.isChecked())
                FilterManager.addFilter(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));


            if (Settings.isPageVisible(getContext(), 8) && noteCheckBox.isChecked())
                FilterManager.addFilter(new FilterManager.FilterItem(FilterManager.FilterType.NOTE));

            if (Settings.isPageVisible(getContext(), 5) && bookmarkCheckBox.isChecked()) {

                // The filter receives the dialog's selectedCategoryIds list object itself; the
                // assignment makes no copy.
                FilterManager.BookmarkFilter filter = new FilterManager.BookmarkFilter(FilterManager.FilterType.BOOKMARK);
                filter.bookmarkIds = selectedCategoryIds;
                FilterManager.addFilter(filter);
            }


            if (Settings.isPageVisible(getContext(), 2) && historyCheckBox.isChecked()) {
                FilterManager.HistoryFilter filter = new FilterManager.HistoryFilter();
                filter.period = historyPeriod;
                FilterManager.addFilter(filter);
            }

            // The category filter takes selectedNoteIds, so the menu opened from the category row
            // decides its ids.
            if (Settings.isCategoryModeEnabled(getContext()) && categoryCheckBox.isChecked()) {
                FilterManager.BookmarkFilter filter = new FilterManager.BookmarkFilter(FilterManager.FilterType.CATEGORY);
                filter.bookmarkIds = selectedNoteIds;
                FilterManager.addFilter(filter);
            }
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.WORD_GENERATOR, Analytics.AnalyticsAction.SAVE, getContext());

        // Dismisses only while the activity is alive. Any exception from dismiss is swallowed, so
        // the save still returns normally.
        if (getActivity() != null && !getActivity().isFinishing())
            try {
                dismiss();
            } catch (Exception inativity_exeption) {
            }
    }

    /**
     * Builds the menu on first use as a checkable, non-exclusive group: an all items entry with id
     * -1, then one entry per loaded item keyed by its id. Later calls reuse it and only resync the
     * check marks.
     */
    private void showCategoryMenu() {
        if (categoryMenu == null) {
            categoryMenu = new PopupMenu(getActivity(), categoryRow);
            categoryMenu.getMenuInflater().inflate(MenuIds.checkableList, categoryMenu.getMenu());

            categoryMenu.getMenu().add(IdRes.checkableGroup, -1, 1, StringIds.allItems);
            for (HistoryItem category : categories)
                categoryMenu.getMenu().add(IdRes.checkableGroup, category.id, 1, category.title);
            categoryMenu.getMenu().setGroupCheckable(IdRes.checkableGroup, true, false);

            categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Toggles the item, then edits the list so -1 never sits next to specific ids.
                    // Example: from [-1], checking id 7 removes -1 and gives [7]; checking all
                    // from [7, 9] clears to [-1]; unchecking 7 from [7] empties the list, which
                    // resets to [-1]. Unchecking all from [-1] therefore also ends at [-1].
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedCategoryIds.clear();
                        } else {
                            int allIndex = selectedCategoryIds.indexOf(-1);
                            if (allIndex > -1) {
                                selectedCategoryIds.remove(allIndex);
                            }
                        }
                        selectedCategoryIds.add(item.getItemId());


                    } else {
                        int index = selectedCategoryIds.indexOf(item.getItemId());
                        if (index > -1) {
                            selectedCategoryIds.remove(index);
                        }
                        if (selectedCategoryIds.size() == 0) {
                            selectedCategoryIds.add(-1);
                        }
                    }
                    refreshCategoryLabel();
                    // Closing after every click means the other items' marks are stale only until
                    // the next show, where the loop below resets them from the list.
                    categoryMenu.dismiss();
                    return true;
                }
            });
        }

        // Marks exactly the items whose id is in the selection, so changes made elsewhere, such as
        // restore, the bundle or the handler clearing the list, show correctly.
        for (int i = 0; i < categoryMenu.getMenu().size(); i++) {
            MenuItem item = categoryMenu.getMenu().getItem(i);
            item.setChecked(selectedCategoryIds.contains(item.getItemId()));
        }
        categoryMenu.show();
    }

    /**
     * Same structure and selection rules as showCategoryMenu, applied to notes and
     * selectedNoteIds. Each entry is keyed by its first value after a cast to CategoryIcons.
     */
    private void showNoteMenu() {
        if (noteMenu == null) {
            noteMenu = new PopupMenu(getActivity(), notesRow);
            noteMenu.getMenuInflater().inflate(MenuIds.checkableList, noteMenu.getMenu());

            noteMenu.getMenu().add(IdRes.checkableGroup, -1, 1, StringIds.allItems);
            for (DictionaryItem listItem : notes) {
                CategoryIcons note = (CategoryIcons) listItem;
                noteMenu.getMenu().add(IdRes.checkableGroup, note.first, 1, note.name);
            }
            noteMenu.getMenu().setGroupCheckable(IdRes.checkableGroup, true, false);

            noteMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedNoteIds.clear();
                        } else {
                            int allIndex = selectedNoteIds.indexOf(-1);
                            if (allIndex > -1) {
                                selectedNoteIds.remove(allIndex);
                            }
                        }
                        selectedNoteIds.add(item.getItemId());


                    } else {
                        int index = selectedNoteIds.indexOf(item.getItemId());
                        if (index > -1) {
                            selectedNoteIds.remove(index);
                        }
                        if (selectedNoteIds.size() == 0) {
                            selectedNoteIds.add(-1);
                        }
                    }
                    refreshNotesLabel();
                    noteMenu.dismiss();
                    return true;
                }
            });
        }

        for (int i = 0; i < noteMenu.getMenu().size(); i++) {
            MenuItem item = noteMenu.getMenu().getItem(i);
            item.setChecked(selectedNoteIds.contains(item.getItemId()));
        }
        noteMenu.show();
    }

    /**
     * Builds the period menu once from its resource. A click stores the matching period, refreshes
     * the label and closes; an item id that matches none of the four cases leaves the period
     * unchanged.
     */
    private void showPeriodMenu() {

        if (periodMenu == null) {
            periodMenu = new PopupMenu(getActivity(), periodRow);
            periodMenu.getMenuInflater().inflate(MenuIds.historyPeriod, periodMenu.getMenu());
            periodMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    item.setChecked(true);
                    if (item.getItemId() == IdRes.periodDay) {
                        historyPeriod = FilterManager.Period.DAY;
                    } else if (item.getItemId() == IdRes.periodWeek)
                        historyPeriod = FilterManager.Period.WEEK;
                    else if (item.getItemId() == IdRes.periodMonth)
                        historyPeriod = FilterManager.Period.MONTH;
                    else if (item.getItemId() == IdRes.periodAll)
                        historyPeriod = FilterManager.Period.ALL;

                    refreshPeriodLabel();
                    periodMenu.dismiss();
                    return true;
                }
            });
        }

        // Only the item that matches the current period is set checked; a period with no matching
        // case here, such as HOUR, checks none.
        for (int i = 0; i < periodMenu.getMenu().size(); i++) {
            MenuItem item = periodMenu.getMenu().getItem(i);
            if (historyPeriod == FilterManager.Period.DAY && item.getItemId() == IdRes.periodDay) {
                item.setChecked(true);
            } else if (historyPeriod == FilterManager.Period.WEEK && item.getItemId() == IdRes.periodWeek) {
                item.setChecked(true);
            } else if (historyPeriod == FilterManager.Period.MONTH && item.getItemId() == IdRes.periodMonth) {
                item.setChecked(true);
            } else if (historyPeriod == FilterManager.Period.ALL && item.getItemId() == IdRes.periodAll) {
                item.setChecked(true);
            }
        }
        periodMenu.show();

    }

    /**
     * Same rules as refreshNotesLabel, applied to selectedCategoryIds and the titles of categories
     * matched by id.
     */
    private void refreshCategoryLabel() {

        if (selectedCategoryIds.size() == 0) {
            categoryLabel.setText(StringIds.nothingSelected);
        } else if (selectedCategoryIds.contains(-1)) {
            categoryLabel.setText(StringIds.allItems);
        } else {
            List<String> lable = new ArrayList<>();
            for (HistoryItem historyItem : categories) {
                if (selectedCategoryIds.contains(historyItem.id))
                    lable.add(historyItem.title);
            }
            if (lable.size() == 0) {

                categoryLabel.setText(StringIds.nothingSelected);

            } else
                categoryLabel.setText(TextUtils.join(", ", lable));

        }
    }

    /**
     * The first chain handles the buttons and the all row, and the second handles the remaining
     * rows. The history, bookmark and category rows open menus instead of toggling a box.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.saveButton) {

            applyFilter();

        } else if (v.getId() == IdRes.cancelButton) {

            cancel();

        } else if (v.getId() == IdRes.allRow) {
            // Toggling the all row copies its new state to every source box. ignoreEvent is
            // cleared around these calls because each change fires onCheckedChanged, which would
            // otherwise uncheck the all box again. It must return to true afterwards so that later
            // single toggles still clear it.
            allCheckBox.setChecked(!allCheckBox.isChecked());

            ignoreEvent = false;

            favoriteCheckBox.setChecked(allCheckBox.isChecked());
            bookmarkCheckBox.setChecked(allCheckBox.isChecked());
            historyCheckBox.setChecked(allCheckBox.isChecked());
            noteCheckBox.setChecked(allCheckBox.isChecked());
            categoryCheckBox.setChecked(allCheckBox.isChecked());

            ignoreEvent = true;

        }


        if (v.getId() == IdRes.favoriteRow) {
            favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
        } else if (v.getId() == IdRes.noteRow) {
            noteCheckBox.setChecked(!noteCheckBox.isChecked());
        } else if (v.getId() == IdRes.historyRow) {
            showPeriodMenu();
        } else if (v.getId() == IdRes.bookmarkRow) {
            showCategoryMenu();
        } else if (v.getId() == IdRes.categoryRow) {
            showNoteMenu();
        }

    }

    /**
     * Loads the lists and seeds both selections with [-1] before the dialog is built, then parses
     * the newInstance arguments. Arguments, when present, must carry a valid action type name,
     * since valueOf rejects anything else.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        database = DictionaryDatabase.getInstance(getActivity(), null);
        categories = database.getAllBookmarks();
        if (Settings.isCategoryModeEnabled(getContext()))
            notes = database.getCategoryItems(CategoryIcons.getInstance());


        selectedCategoryIds = new ArrayList<>();
        selectedCategoryIds.add(-1);

        selectedNoteIds = new ArrayList<>();
        selectedNoteIds.add(-1);

        if (getArguments() != null) {

            actionType = ActionType.valueOf(getArguments().getString(ARG_ACTION_TYPE));
            itemId = getArguments().getInt(ARG_ITEM_ID);
        }

        Analytics.logEvent(Analytics.AnalyticsScreen.WORD_GENERATOR, Analytics.AnalyticsAction.OPEN, getContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies both id lists into int arrays, and the period by enum name, under the keys that
     * onCreateDialog reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        int[] bookmarks = new int[selectedCategoryIds.size()];
        for (int i = 0; i < selectedCategoryIds.size(); i++) {
            bookmarks[i] = selectedCategoryIds.get(i);
        }

        int[] categories = new int[selectedNoteIds.size()];
        for (int i = 0; i < selectedNoteIds.size(); i++) {
            categories[i] = selectedNoteIds.get(i);
        }

        savedInstanceState.putIntArray("selected_bookmarks", bookmarks);
        savedInstanceState.putIntArray("selected_categories", categories);
        savedInstanceState.putString("selected_history", historyPeriod.toString());
    }

    /**
     * Logs the cancel and dismisses while the activity is alive, swallowing any exception from
     * dismiss. FilterManager is not touched, so earlier filters stay in effect.
     */
    public void cancel() {
        Analytics.logEvent(Analytics.AnalyticsScreen.WORD_GENERATOR, Analytics.AnalyticsAction.CANCEL, getContext());

        if (getActivity() != null && !getActivity().isFinishing()) {

            try {
                super.dismiss();
            } catch (Exception inativity_exeption) {
            }
        }

    }

    /**
     * Fires only for the five source boxes. Outside the all-row bulk update, any change to one of
     * them, checking or unchecking, clears the all box. Example: with all ticked, unchecking
     * favorite unchecks all while the other boxes stay ticked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreEvent) allCheckBox.setChecked(false);
    }
}
