/*
 * Shows a full-screen dialog where the user edits the search filters (start or end matching, the
 * keyboard filter switch, a history period, and sets of chosen bookmark and category ids) and
 * writes them to FilterManager.FilterRegistry. onCreate loads bookmarks and categories from
 * DictionaryDatabase and sets both selections to the "all items" id -1. onCreateDialog wires the
 * views and then fills the state either from the saved bundle or from the registry. Popup menus
 * change the selection lists and historyRange, and each change refreshes a summary label. Save
 * rebuilds the registry and calls onSave, reset clears it and calls onReset, and cancel only
 * dismisses.
 */
package app.alarm;

import android.app.Dialog;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import app.backup.BasePage;
import app.backup.CategoryIcons;
import app.backup.DictionaryItem;
import app.backup.HistoryItem;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;

import analytics.Analytics;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.FilterManager;
import com.bravolor.mainmodel.helper.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself handles every row and button click and every option checkbox change, so
 * onClick and onCheckedChanged tell the sources apart by view id or treat them all alike.
 */
public class SearchSettingsDialog extends DialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Set through setListener. Each use is null-checked, so the dialog also works with no
     * listener.
     */
    private SearchSettingsListener listener;
    /**
     * Starts at ALL, which updateHistoryText shows as all time. It is replaced by the registry or
     * the saved bundle in onCreateDialog.
     */
    private FilterManager.Period historyRange = FilterManager.Period.ALL;
    DictionaryDatabase database;
    BasePage host;
    List<HistoryItem> bookmarks;
    /**
     * Stays null unless category mode is enabled in onCreate. The category button and label update
     * are gated by the same setting.
     */
    List<DictionaryItem> categories;
    View selectAllView, firstOptionView, historyButton, bookmarkButton, categoryRow, categoryButton;
    CheckBox selectAllCheckBox, firstOptionCheckBox, secondOptionCheckBox, thirdOptionCheckBox,
            fourthOptionCheckBox, fifthOptionCheckBox;
    RadioButton startWithRadio, endWithRadio;
    View filterView;
    CheckBox filterCheckBox;
    TextView historyText, bookmarkText, categoryText, sortText;
    // An id of -1 stands for "all items"
    List<Integer> selectedBookmarks, selectedCategories;
    /**
     * Callbacks fired just before the dialog dismisses itself after a save or a reset. Cancel
     * fires neither.
     */
    public interface SearchSettingsListener {
        void onSave();
        void onReset();
    }

    /**
     * Each popup is built on its first show and then reused. Its checked items are re-synced from
     * the current state every time it opens.
     */
    PopupMenu historyMenu;
    PopupMenu bookmarkMenu;
    PopupMenu categoryMenu;

    /**
     * Builds the period menu once, marks the item that matches historyRange, and shows the menu
     * anchored to historyButton.
     */
    private void showHistoryMenu() {
        if (historyMenu == null) {
            historyMenu = new PopupMenu(getActivity(), historyButton);
            historyMenu.getMenuInflater().inflate(MenuIds.historyPeriodMenu, historyMenu.getMenu());
            historyMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Picking an item sets historyRange from the item id. Ids that match no period
                    // leave historyRange unchanged, though the item is still marked checked.
                    item.setChecked(true);
                    if (item.getItemId() == IdRes.historyDay)
                        historyRange = FilterManager.Period.DAY;
                    else if (item.getItemId() == IdRes.historyWeek)
                        historyRange = FilterManager.Period.WEEK;
                    else if (item.getItemId() == IdRes.historyMonth)
                        historyRange = FilterManager.Period.MONTH;
                    else if (item.getItemId() == IdRes.historyAll)
                        historyRange = FilterManager.Period.ALL;
                    updateHistoryText();
                    historyMenu.dismiss();
                    return true;
                }
            });
        }

        // Marks the menu item for the current period. The menu has no HOUR item, so when
        // historyRange is HOUR no item is marked, although updateHistoryText can still show "last
        // hour".
        for (int i = 0; i < historyMenu.getMenu().size(); i++) {
            MenuItem menuItem = historyMenu.getMenu().getItem(i);
            if (historyRange == FilterManager.Period.DAY && menuItem.getItemId() == IdRes.historyDay)
                menuItem.setChecked(true);
            else if (historyRange == FilterManager.Period.WEEK && menuItem.getItemId() == IdRes.historyWeek)
                menuItem.setChecked(true);
            else if (historyRange == FilterManager.Period.MONTH && menuItem.getItemId() == IdRes.historyMonth)
                menuItem.setChecked(true);
            else if (historyRange == FilterManager.Period.ALL && menuItem.getItemId() == IdRes.historyAll)
                menuItem.setChecked(true);
        }
        historyMenu.show();
    }

    /**
     * Sums up selectedBookmarks in bookmarkText. An empty list shows "none", and -1 anywhere in
     * the list shows "all items". Otherwise it joins the titles of loaded bookmarks whose id is
     * selected, e.g. ids [3, 9] with titles "A" and "B" give "A, B".
     */
    private void updateBookmarkText() {
        if (selectedBookmarks.size() == 0) {
            bookmarkText.setText(StringIds.noneSelected);
        } else if (selectedBookmarks.contains(-1)) {
            bookmarkText.setText(StringIds.allItems);
        } else {
            List<String> bookmarkTitleList = new ArrayList<>();
            for (HistoryItem historyItem : bookmarks) {
                if (selectedBookmarks.contains(historyItem.id))
                    bookmarkTitleList.add(historyItem.title);
            }
            // Selected ids that match no loaded bookmark, for example ids kept from a bookmark no
            // longer in the database, add no titles. The label then falls back to "none".
            if (bookmarkTitleList.size() == 0)
                bookmarkText.setText(StringIds.noneSelected);
            else
                bookmarkText.setText(TextUtils.join(", ", bookmarkTitleList));
        }
    }

    /**
     * Does the same for selectedCategories against the loaded categories, using each item's name.
     * It reads categories, so it is only called when category mode is enabled.
     */
    private void updateCategoryText() {
        if (selectedCategories.size() == 0) {
            categoryText.setText(StringIds.noneSelected);
        } else if (selectedCategories.contains(-1)) {
            categoryText.setText(StringIds.allItems);
        } else {
            List<String> categoryTitleList = new ArrayList<>();
            for (DictionaryItem dictionaryItem : categories) {
                if (selectedCategories.contains(dictionaryItem.id))
                    categoryTitleList.add(dictionaryItem.name);
            }
            if (categoryTitleList.size() == 0)
                categoryText.setText(StringIds.noneSelected);
            else
                categoryText.setText(TextUtils.join(", ", categoryTitleList));
        }
    }

    /**
     * Maps historyRange to its label. Any period other than HOUR, DAY, WEEK or MONTH shows "all
     * time".
     */
    private void updateHistoryText() {
        if (historyRange == FilterManager.Period.HOUR)
            historyText.setText(StringIds.lastHour);
        else if (historyRange == FilterManager.Period.DAY)
            historyText.setText(StringIds.lastDay);
        else if (historyRange == FilterManager.Period.WEEK)
            historyText.setText(StringIds.lastWeek);
        else if (historyRange == FilterManager.Period.MONTH)
            historyText.setText(StringIds.lastMonth);
        else
            historyText.setText(StringIds.allTime);
    }

    /**
     * Copies the stored filters into the widgets and fields. It returns at once when the registry
     * returns null, which leaves the defaults from onCreate and the layout in place.
     */
    private void loadSavedFilters() {
        if (FilterManager.FilterRegistry.getFilters(getContext()) == null) {
            return;
        }

        // Each lookup uses indexOf with a fresh probe object. Whether a stored filter is found
        // therefore depends on how the filter classes define equals.
        int matchFilterIndex = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.FilterItem(FilterManager.FilterType.FILTER));
        FilterManager.MatchFilter backupFilter = null;
        if (matchFilterIndex > -1) {
            backupFilter = (FilterManager.MatchFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(matchFilterIndex);
        }
        if (backupFilter != null) {
            // Only a stored match filter sets a radio button. Any mode other than START_WITH
            // checks endWith, and with no stored filter neither radio is set here.
            if (backupFilter.matchMode == FilterManager.FilterRegistry.MatchMode.START_WITH) {
                startWithRadio.setChecked(true);
            } else {
                endWithRadio.setChecked(true);
            }
        }

        int keyboardFilterIndex = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.KeyboardFilter());
        FilterManager.KeyboardFilter backupKeyboardFilter = null;
        if (keyboardFilterIndex > -1) {
            backupKeyboardFilter = (FilterManager.KeyboardFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(keyboardFilterIndex);
        }
        if (backupKeyboardFilter != null) {
            // Only the keyboard checkbox state is restored here. Its row may still be hidden later
            // if the keyboard filter is not supported.
            filterCheckBox.setChecked(backupKeyboardFilter.enabled);
        }

        int historyFilterIndex = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.HistoryFilter());
        if (historyFilterIndex > -1) {
            historyRange = ((FilterManager.HistoryFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(historyFilterIndex)).period;
        }
        int bookmarkFilterIndex = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.FilterItem(FilterManager.FilterType.BOOKMARK));
        if (bookmarkFilterIndex > -1) {
            // The stored id list is copied into a new ArrayList. The menu handlers then change the
            // dialog's own list, not the filter inside the registry, until the user saves.
            selectedBookmarks = new ArrayList<>(((FilterManager.BookmarkFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(bookmarkFilterIndex)).bookmarkIds);
        }
        int categoryFilterIndex = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.FilterItem(FilterManager.FilterType.CATEGORY));
        if (categoryFilterIndex > -1) {
            // The category selection is stored as a BookmarkFilter of type CATEGORY, so it is read
            // back through the same bookmarkIds field.
            selectedCategories = new ArrayList<>(((FilterManager.BookmarkFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(categoryFilterIndex)).bookmarkIds);
        }
    }

    /**
     * Sets the select-all box and the start-with radio in the view, then clears the registry. It
     * tells the listener and logs before dismissing, so the host can react to the now-empty
     * registry.
     */
    private void resetFilters() {
        selectAllCheckBox.setChecked(true);
        startWithRadio.setChecked(true);

        FilterManager.FilterRegistry.reset();
        if (listener != null) {
            listener.onReset();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsAction.RESET, getContext());
        dismiss();
    }

    /**
     * Dismisses only after writeSettings returns true. On false, the listener is not called,
     * nothing is logged and the dialog stays open.
     */
    private void saveFilters() {
        if (!writeSettings()) return;
        if (listener != null) {
            listener.onSave();
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsAction.SAVE, getContext());
        dismiss();
    }

    /**
     * Rebuilds the registry from the current widgets and fields. The reset comes first so that a
     * second save replaces the filters instead of adding duplicates. As written it always returns
     * true.
     */
    private boolean writeSettings() {
        FilterManager.FilterRegistry.reset();

        // The keyboard filter is applied and registered only on supported devices. Otherwise no
        // keyboard filter is stored, and loadSavedFilters leaves the checkbox alone next time.
        if (Settings.isSearchKeyboardSupported(getContext())) {
            FilterManager.KeyboardFilter keyboardFilter = new FilterManager.KeyboardFilter(filterCheckBox.isChecked());
            keyboardFilter.apply(getContext());
            FilterManager.FilterRegistry.addFilter(keyboardFilter);
        }

        // The match mode comes from the start-with radio alone. When neither radio is checked,
        // END_WITH is stored.
        FilterManager.MatchFilter matchFilter = new FilterManager.MatchFilter(
                startWithRadio.isChecked() ? FilterManager.FilterRegistry.MatchMode.START_WITH : FilterManager.FilterRegistry.MatchMode.END_WITH);
        FilterManager.FilterRegistry.addFilter(matchFilter);

        FilterManager.HistoryFilter historyFilter = new FilterManager.HistoryFilter();
        historyFilter.period = historyRange;
        FilterManager.FilterRegistry.addFilter(historyFilter);
        FilterManager.BookmarkFilter bookmarkFilter = new FilterManager.BookmarkFilter(FilterManager.FilterType.BOOKMARK);
        // The current id lists are copied into new filters, so the -1 "all items" marker is stored
        // as it is and read back by loadSavedFilters.
        bookmarkFilter.bookmarkIds.addAll(selectedBookmarks);
        FilterManager.FilterRegistry.addFilter(bookmarkFilter);
        FilterManager.BookmarkFilter categoryFilter = new FilterManager.BookmarkFilter(FilterManager.FilterType.CATEGORY);
        categoryFilter.bookmarkIds.addAll(selectedCategories);
        FilterManager.FilterRegistry.addFilter(categoryFilter);
        return true;
    }

    /**
     * Builds the bookmark menu once: the layout items, then an "all items" entry with id -1, then
     * one entry per bookmark with its id. The group is made checkable and not exclusive, so
     * several entries can be checked at once.
     */
    private void showBookmarkMenu() {
        if (bookmarkMenu == null) {
            bookmarkMenu = new PopupMenu(getActivity(), bookmarkButton);
            bookmarkMenu.getMenuInflater().inflate(MenuIds.selectionMenu, bookmarkMenu.getMenu());
            bookmarkMenu.getMenu().add(IdRes.selectionGroup, -1, 1, StringIds.allItems);
            for (HistoryItem historyItem : bookmarks) {
                bookmarkMenu.getMenu().add(IdRes.selectionGroup, historyItem.id, 1, historyItem.title);
            }
            bookmarkMenu.getMenu().setGroupCheckable(IdRes.selectionGroup, true, false);
            bookmarkMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Clicking toggles the entry and keeps the list consistent. Checking "all"
                    // clears the specific ids, and checking an id removes -1. Unchecking the last
                    // id puts -1 back. For example [-1], check 7 gives [7], check 4 gives [7, 4],
                    // uncheck both gives [] and then [-1].
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedBookmarks.clear();
                        } else {
                            int allIdIndex = selectedBookmarks.indexOf(-1);
                            if (allIdIndex > -1)
                                selectedBookmarks.remove(allIdIndex);
                        }
                        selectedBookmarks.add(item.getItemId());
                    } else {
                        // indexOf finds the position of the Integer, and remove(int) then drops
                        // that position. This avoids remove(int) treating the id itself as an
                        // index.
                        int itemIndex = selectedBookmarks.indexOf(item.getItemId());
                        if (itemIndex > -1) {
                            selectedBookmarks.remove(itemIndex);
                        }
                        if (selectedBookmarks.size() == 0)
                            selectedBookmarks.add(-1);
                    }
                    updateBookmarkText();
                    // The menu closes after each click. Other entries changed by this click, such
                    // as those cleared by "all items", are re-synced by the loop below on the next
                    // show.
                    bookmarkMenu.dismiss();
                    return true;
                }
            });
        }
        // Syncs each entry's check mark from selectedBookmarks before showing. Layout items whose
        // ids are not in the list appear unchecked.
        for (int i = 0; i < bookmarkMenu.getMenu().size(); i++) {
            MenuItem menuItem = bookmarkMenu.getMenu().getItem(i);
            menuItem.setChecked(selectedBookmarks.contains(menuItem.getItemId()));
        }
        bookmarkMenu.show();
    }

    /**
     * Works like showBookmarkMenu, but against categories and selectedCategories. It iterates
     * categories, so it relies on category mode being enabled, which is also what makes
     * categoryButton visible.
     */
    private void showCategoryMenu() {
        if (categoryMenu == null) {
            categoryMenu = new PopupMenu(getActivity(), categoryButton);
            categoryMenu.getMenuInflater().inflate(MenuIds.selectionMenu, categoryMenu.getMenu());
            categoryMenu.getMenu().add(IdRes.selectionGroup, -1, 1, StringIds.allItems);
            for (DictionaryItem dictionaryItem : categories) {
                categoryMenu.getMenu().add(IdRes.selectionGroup, dictionaryItem.id, 1, dictionaryItem.name);
            }
            categoryMenu.getMenu().setGroupCheckable(IdRes.selectionGroup, true, false);
            categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Applies the same toggle rules as the bookmark menu: "all" and specific ids
                    // exclude each other, and an empty list goes back to -1.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        if (item.getItemId() == -1) {
                            selectedCategories.clear();
                        } else {
                            int allIdIndex = selectedCategories.indexOf(-1);
                            if (allIdIndex > -1)
                                selectedCategories.remove(allIdIndex);
                        }
                        selectedCategories.add(item.getItemId());
                    } else {
                        int itemIndex = selectedCategories.indexOf(item.getItemId());
                        if (itemIndex > -1) {
                            selectedCategories.remove(itemIndex);
                        }
                        if (selectedCategories.size() == 0)
                            selectedCategories.add(-1);
                    }
                    updateCategoryText();
                    categoryMenu.dismiss();
                    return true;
                }
            });
        }
        for (int i = 0; i < categoryMenu.getMenu().size(); i++) {
            MenuItem menuItem = categoryMenu.getMenu().getItem(i);
            menuItem.setChecked(selectedCategories.contains(menuItem.getItemId()));
        }
        categoryMenu.show();
    }

    /**
     * Dispatches by view id. The fourthOptionRow branch is the row stored in categoryRow, and it
     * toggles the fourth checkbox.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.resetButton) {
            resetFilters();
        } else if (v.getId() == IdRes.saveButton) {
            saveFilters();
        } else if (v.getId() == IdRes.cancelButton) {
            cancelFilters();
        } else if (v.getId() == IdRes.selectAllRow) {
            selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
            // Clears suppressCheckChange while the five option boxes copy the select-all state, so
            // onCheckedChanged does not uncheck select-all again during the copy. The flag is set
            // back to true right after.
            suppressCheckChange = false;
            firstOptionCheckBox.setChecked(selectAllCheckBox.isChecked());
            secondOptionCheckBox.setChecked(selectAllCheckBox.isChecked());
            thirdOptionCheckBox.setChecked(selectAllCheckBox.isChecked());
            fourthOptionCheckBox.setChecked(selectAllCheckBox.isChecked());
            fifthOptionCheckBox.setChecked(selectAllCheckBox.isChecked());
            suppressCheckChange = true;
        } else if (v.getId() == IdRes.firstOptionRow) {
            // Toggling a single option fires onCheckedChanged, and with the flag at its usual true
            // value that unchecks select-all.
            firstOptionCheckBox.setChecked(!firstOptionCheckBox.isChecked());
        } else if (v.getId() == IdRes.fourthOptionRow) {
            fourthOptionCheckBox.setChecked(!fourthOptionCheckBox.isChecked());
        } else if (v.getId() == IdRes.historyButton) {
            showHistoryMenu();
        } else if (v.getId() == IdRes.bookmarkButton) {
            showBookmarkMenu();
        } else if (v.getId() == IdRes.categoryButton) {
            showCategoryMenu();
        }
    }

    /**
     * Loads the data before super.onCreate, so the lists exist before onCreateDialog runs. A
     * SQLiteException while reading bookmarks leaves an empty list, so the menu shows only "all
     * items".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        database = DictionaryDatabase.getInstance(getActivity(), null);
        try {
            bookmarks = database.getAllBookmarks();
        } catch (SQLiteException ex) {
            bookmarks = new ArrayList<>();
        }
        if (Settings.isCategoryModeEnabled(getContext()))
            categories = database.getCategoryItems(CategoryIcons.getInstance());

        // Both selections start as [-1], meaning all items. onCreateDialog may then replace them
        // from the bundle or the registry.
        selectedBookmarks = new ArrayList<>();
        selectedBookmarks.add(-1);
        selectedCategories = new ArrayList<>();
        selectedCategories.add(-1);

        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsAction.LAUNCH, getContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * While true, any option checkbox change unchecks select-all. onClick sets it to false only
     * while it copies select-all into the options.
     */
    boolean suppressCheckChange = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the choices come from the bundle written by onSaveInstanceState, which
        // always stores the history key. The lists are cleared and refilled rather than replaced,
        // so they keep the instances made in onCreate.
        if (savedInstanceState != null) {
            historyRange = FilterManager.Period.valueOf(savedInstanceState.getString("selected_history"));
            int[] bookmarkRestoreIds = savedInstanceState.getIntArray("selected_bookmarks");
            if (bookmarkRestoreIds != null) {
                selectedBookmarks.clear();
                for (int id : bookmarkRestoreIds)
                    selectedBookmarks.add(id);
            }
            int[] tagRestoreIds = savedInstanceState.getIntArray("selected_categories");
            if (tagRestoreIds != null) {
                selectedCategories.clear();
                for (int id : tagRestoreIds)
                    selectedCategories.add(id);
            }
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(LayoutRes.searchSettingsDialog, null);
        // The cast requires the hosting activity to be a BasePage.
        host = (BasePage) getActivity();

        selectAllView = view.findViewById(IdRes.selectAllRow);
        firstOptionView = view.findViewById(IdRes.firstOptionRow);
        bookmarkButton = view.findViewById(IdRes.bookmarkButton);
        historyButton = view.findViewById(IdRes.historyButton);
        categoryRow = view.findViewById(IdRes.fourthOptionRow);
        categoryButton = view.findViewById(IdRes.categoryButton);
        selectAllView.setOnClickListener(this);
        firstOptionView.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        categoryRow.setOnClickListener(this);
        categoryButton.setOnClickListener(this);

        selectAllCheckBox = view.findViewById(IdRes.selectAllCheckBox);
        firstOptionCheckBox = view.findViewById(IdRes.firstOptionCheckBox);
        thirdOptionCheckBox = view.findViewById(IdRes.thirdOptionCheckBox);
        secondOptionCheckBox = view.findViewById(IdRes.secondOptionCheckBox);
        fourthOptionCheckBox = view.findViewById(IdRes.fourthOptionCheckBox);
        fifthOptionCheckBox = view.findViewById(IdRes.fifthOptionCheckBox);
        historyText = view.findViewById(IdRes.historyText);
        bookmarkText = view.findViewById(IdRes.bookmarkText);
        categoryText = view.findViewById(IdRes.categoryText);
        sortText = view.findViewById(IdRes.sortText);

        startWithRadio = view.findViewById(IdRes.startWithRadio);
        endWithRadio = view.findViewById(IdRes.endWithRadio);
        filterView = view.findViewById(IdRes.filterRow);
        filterCheckBox = view.findViewById(IdRes.filterCheckBox);

        view.findViewById(IdRes.cancelButton).setOnClickListener(this);
        view.findViewById(IdRes.saveButton).setOnClickListener(this);
        view.findViewById(IdRes.resetButton).setOnClickListener(this);
        // Section visibility comes from Settings: the filter section, the category button, and the
        // rows for pages that isPageVisible reports as visible.
        view.findViewById(IdRes.searchFilterSection).setVisibility(Settings.isSearchFilterSupported(getContext()) ? View.VISIBLE : View.GONE);
        view.findViewById(IdRes.categoryButton).setVisibility(Settings.isCategoryModeEnabled(getContext()) ? View.VISIBLE : View.GONE);

        firstOptionView.setVisibility(Settings.isPageVisible(getContext(), 3) ? View.VISIBLE : View.GONE);
        bookmarkButton.setVisibility(Settings.isPageVisible(getContext(), 5) ? View.VISIBLE : View.GONE);
        historyButton.setVisibility(Settings.isPageVisible(getContext(), 2) ? View.VISIBLE : View.GONE);
        categoryRow.setVisibility(Settings.isPageVisible(getContext(), 8) ? View.VISIBLE : View.GONE);

        // Checkbox listeners are attached before loadSavedFilters runs. Changes made there to
        // filterCheckBox and the radios are not watched, so they do not touch select-all.
        secondOptionCheckBox.setOnCheckedChangeListener(this);
        thirdOptionCheckBox.setOnCheckedChangeListener(this);
        fifthOptionCheckBox.setOnCheckedChangeListener(this);
        firstOptionCheckBox.setOnCheckedChangeListener(this);
        fourthOptionCheckBox.setOnCheckedChangeListener(this);

        // The registry is read only on a fresh open. After recreation, the bundle already holds
        // the user's unsaved edits, and reading the registry would overwrite them.
        if (savedInstanceState == null) loadSavedFilters();
        // The labels are filled only after the state source is settled, so they match what the
        // menus will show.
        updateHistoryText();
        updateBookmarkText();
        if (Settings.isCategoryModeEnabled(getContext()))
            updateCategoryText();
        filterView.setVisibility(Settings.isSearchKeyboardSupported(getContext()) ? View.VISIBLE : View.GONE);

        // Builds a plain untitled Dialog around the layout. The window is sized to fill the screen
        // after the content view is set, and a touch outside closes it without saving.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Bundles store primitive arrays, so the Integer lists are copied into int arrays. The period
     * is saved by enum name so that Period.valueOf can read it back in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int[] bookmarkRestoreIds = new int[selectedBookmarks.size()];
        for (int i = 0; i < selectedBookmarks.size(); i++)
            bookmarkRestoreIds[i] = selectedBookmarks.get(i);
        int[] tagRestoreIds = new int[selectedCategories.size()];
        for (int i = 0; i < selectedCategories.size(); i++)
            tagRestoreIds[i] = selectedCategories.get(i);
        outState.putIntArray("selected_bookmarks", bookmarkRestoreIds);
        outState.putIntArray("selected_categories", tagRestoreIds);
        outState.putString("selected_history", historyRange.toString());
    }

    /**
     * Only logs and dismisses. The registry is left as it was, so any edits in the dialog are
     * dropped.
     */
    public void cancelFilters() {
        Analytics.logEvent(Analytics.AnalyticsScreen.SEARCH_SETTINGS, Analytics.AnalyticsAction.CANCEL, getContext());
        super.dismiss();
    }

    public static SearchSettingsDialog newInstance() {
        return new SearchSettingsDialog();
    }

    public void setListener(SearchSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Registered only on the five option boxes, not on select-all. Any change to one of them
     * unchecks select-all unless onClick has cleared suppressCheckChange for its bulk update.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckChange)
            selectAllCheckBox.setChecked(false);
    }
}
