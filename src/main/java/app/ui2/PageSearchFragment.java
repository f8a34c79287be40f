/*
 * Runs a dictionary search screen. Text can reach the field by typing, paste, speech or a shared
 * intent, and afterTextChanged passes it to runSearch. runSearch cancels the previous AsyncTask,
 * queries DictionaryDatabase in the background and replaces the items list shown by a
 * HistoryAdapter. Scrolling near the end runs loadResults on a plain thread for further pages, and
 * searchGeneration lets pages from an outdated search be dropped. navStack holds opened
 * categories, each with a Bundle of scroll position and text for goBack to restore. Long-press
 * selection drives an action mode, and listener overrides patch matching rows when other tabs
 * report changes.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.BookmarkDialog;
import app.alarm.EditItemDialog;
import app.alarm.SearchSettingsDialog;
import analytics.Analytics;
import app.backup.BaseItemListener;
import app.backup.BookmarkFragment;
import app.backup.BookmarkItem;
import app.backup.CategoryIcons;
import app.backup.DictionaryGroup;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.HistoryAdapter;
import app.backup.HistoryItem;
import flags.FlagDrawableProvider;
import app.res.ColorRes;
import app.res.Drawables;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuIds;
import app.res.StringIds;
import tasks.BackgroundTask;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.FilterManager;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.SearchView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class PageSearchFragment extends BookmarkFragment implements HistoryAdapter.Listener, View.OnClickListener, EditItemDialog.EditListener, TextWatcher, View.OnTouchListener, View.OnLongClickListener {

    /**
     * Keys for saved state. onSaveInstanceState stores currentQuery and initialized under the
     * first two, and onCreate reads them back. createCalledKey is only written by onCreate into
     * the Bundle it receives.
     */
    public static String      searchTextKey       = "key_search_text";
    public static String      fragmentCreatedKey  = "key_fragment_created";
    public static String      createCalledKey     = "key_oncreate_called";
    /**
     * Its first child is the container that addSpecialLetters fills with one button per extra
     * keyboard character.
     */
    HorizontalScrollView symbolScrollView;
    View                 removeBookmarkButton;
    View emptyStateView;
    View filterButton;
    /**
     * Guards paging. runSearch sets it, and publishResults sets it when a page has rows. The
     * scroll listener clears it as soon as it starts a load, so scrolling never starts a second
     * load while one is pending. An empty or skipped page leaves it false, which stops paging
     * until the next runSearch.
     */
    boolean              hasMore;
    /**
     * Restored from saved state. When it is false, onCreate resets the flags kept by Settings
     * before setting it to true.
     */
    boolean              initialized;     // True if fragment has been created at least once
    /**
     * Despite the name, true means edits do trigger a search. Code that sets the field itself
     * flips it to false around its setText, so afterTextChanged only updates the icon and the
     * caller runs its own search with a completion callback.
     */
    boolean              suppressTextChange  = true;
    /**
     * Offset of the next page passed to the database. runSearch and reloadResults reset it to 0,
     * and the scroll listener advances it by 100 per page request.
     */
    int    offset;

    /**
     * Text of the last search started by runSearch; it is saved across recreation. onCountChanged
     * and onWordViewed test whether it is blank to choose between the recent-searches layout and
     * the results layout.
     */
    String         currentQuery = "";
    /**
     * Category drill-down path. The last element is the current category (see currentNavItem), and
     * each element carries the Bundle needed to return to the list it was opened from.
     */
    List<CategoryIcons> navStack = new ArrayList<>();
    MenuItem       searchMenuItem;
    /**
     * The list handed to the adapter in onCreate. Code here changes it in place with clear,
     * addAll, add and remove and then notifies the adapter.
     */
    List<DictionaryItem> items;
    /**
     * Holds the latest page fetched by loadResults on a worker thread until publishResults appends
     * it on the UI thread.
     */
    List<DictionaryItem> searchResults;

    RecyclerView            recyclerView;
    HistoryAdapter          adapter;
    DictionaryDatabase      dictionary;
    /**
     * Both runnables are created in onCreate. loadRunnable runs loadResults on a new worker
     * thread, and showResultsRunnable is posted back to the UI thread to run publishResults.
     */
    private Runnable                loadRunnable;
    private Runnable                showResultsRunnable;
    SearchView searchView;
    ImageView               searchIcon;
    /**
     * Kept so that the next runSearch can cancel the search still running.
     */
    AsyncTask<String,String,String> searchTask;
    View                    progressView;
    View                    clearView;
    ImageView               settingsButton;
    ImageView               pasteButton;
    View                    noResultsView;
    View                    sortHeader;
    View                    switchContainer;
    View bookmarkHintView;
    View hintView;
    TextView                hintText;
    SwitchCompat            toggleSwitch;
    /**
     * When its watching flag is false, the next afterTextChanged only sets it back to true instead
     * of searching. onCreateView starts it false when the view is rebuilt without onCreate having
     * run just before, so the first text change after such a rebuild does not start a search.
     */
    SearchState             watcherState;
    public static  void clearPending() {
    }
    /**
     * pendingPosition and pendingItem hold the arguments of an openCategory call made while the
     * fragment was not visible. onAttach replays them when pendingRestore is set.
     */
    private int                   pendingPosition;
    private CategoryIcons         pendingItem;
    private ActionMode actionMode;
    /**
     * Request code for the speech recognizer activity, matched again in onActivityResult.
     */
    public final int                   speechRequestCode = 100;
    /**
     * Set by onCreate and consumed by the next onCreateView; see watcherState.
     */
    boolean                     createCalled;
    private boolean                     pendingRestore = false;
    /**
     * runSearch increments it on every call. loadResults captures it before querying and discards
     * its page if the value changed meanwhile. It is volatile because loadResults reads it on a
     * worker thread while the search code increments it elsewhere.
     */
    private volatile int                searchGeneration;

    /**
     * Tapping the field calls host.onAttachAdWithFlag with true when host.isActive() reports
     * false.
     */
    private void onSearchClick() {
        if (!host.isActive()) {
            host.onAttachAdWithFlag(null, true);
        }
    }

    /**
     * The search icon doubles as mic and clear button, matching the image chosen in
     * afterTextChanged. With an empty field and speech recognition supported, it starts voice
     * search. Otherwise it empties the field, which searches the empty query, and brings the soft
     * keyboard back.
     */
    private void onVoiceClick() {
        if (!host.isInactive()) {
            host.onAttachAdWithFlag(null, true);
        }
        if (searchView.getText().toString().isEmpty() && Settings.isSrSupported(getActivity())) {
            startVoiceSearch();
        } else {
            searchView.setText("");
            searchView.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the search settings dialog. On reset the search is always rerun; on save it is rerun
     * only when updateBookmarkIcons reports a registered match filter. As with every dialog here,
     * showing is skipped while the activity is finishing, and any exception from show is recorded
     * to Crashlytics instead of propagating.
     */
    private void showSearchSettings() {
        SearchSettingsDialog dlg = SearchSettingsDialog.newInstance();
        dlg.setListener(new SearchSettingsDialog.SearchSettingsListener() {
            @Override
            public void onReset() {
                updateBookmarkIcons();
                runSearch(searchView.getText().toString(), null);
            }

            @Override
            public void onSave() {
                if(updateBookmarkIcons()){
                    runSearch(searchView.getText().toString(), null);
                }
            }
        });
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dlg.show(getFragmentManager(), "search_settings_dialog");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * Rebuilds a list saved in a navStack Bundle. It puts back the saved text while
     * suppressTextChange is false, so the watcher does not search, then runs that search itself.
     * Once the results are in, it scrolls to the saved first visible row and pixel offset. A null
     * state restores an empty query and keeps the top position that runSearch set.
     */
    private void restoreState(final Bundle state) {
        String text = "";
        if(state != null){
            text = state.getString("searchText", "");
        }
        suppressTextChange = false;
        searchView.setText(text);
        searchView.clearFocus();
        suppressTextChange = true;
        runSearch(text, new FinishCallback() {
            @Override
            public void onFinish() {
                int position = -1;
                if(state != null){
                    position = state.getInt("positionIndex", -1);
                }
                int offset = 0;
                if(state != null){
                    offset = state.getInt("topView", 0);
                }
                // Example: positionIndex 12 with topView -40 puts row 12 forty pixels above the
                // list's padded top, reproducing the position measured in openItemList or
                // onItemClicked. A missing key gives -1, which skips the scroll.
                if (position != -1 && recyclerView.getLayoutManager() != null) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                }
            }
        });
    }
    /**
     * Called on touch-up over the field. It focuses the field and shows the keyboard, then calls
     * host.onAttachAdWithFlag with true when host.isActive() is true, the opposite test from
     * onSearchClick.
     */
    private void focusSearchField() {
        searchView.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchView, 0);
        if (host.isActive()) {
            host.onAttachAdWithFlag(null, true);
        }
    }

    /**
     * Pastes clipboard text into the search field. The text is flattened to one line, normalized
     * with Helper.normalizeText and split on spaces into distinct words. No words leaves the field
     * unchanged, one word goes straight in, and several open a chooser that also offers to clear
     * the clipboard.
     */
    private void pasteFromClipboard() {
        hideKeyboard();
        if (!host.isInactive()) {
            host.onAttachAdWithFlag(null, false);
        }
        // pasteButton is null before onCreateView, and getContext is null while detached; either
        // case means there is no screen to paste into.
        if (pasteButton == null || getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }

        // Only clips described as plain text or HTML are used; anything else is ignored without a
        // message.
        if (!clipboard.hasPrimaryClip() || !(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))) {
            return;
        }
        // Only the first clip item is read, and it must have text.
        if (clipboard.getPrimaryClip() == null || clipboard.getPrimaryClip().getItemAt(0) == null || clipboard.getPrimaryClip().getItemAt(0).getText() == null) {
            return;
        }
        String clipText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        List<String> words = new ArrayList<>();
        clipText = clipText.replace("\n", " ").replace("\t", " ").replace("\r", " ");
        clipText = Helper.normalizeText(clipText, getContext());
        // Example: if the normalized text is "cat dog  cat", the split gives cat, dog, an empty
        // piece and cat. The empty piece is skipped and the repeated cat is dropped, so the
        // chooser offers cat and dog.
        String splitWords[] = clipText.trim().split(" ");
        for (String word : splitWords) {
            if (!word.trim().isEmpty() && !words.contains(word)) {
                words.add(word.trim());
            }
        }
        if (words.size() == 0) {
            return;
        }
        if (words.size() == 1) {
            // setText fires afterTextChanged, which normally searches the pasted word. The caret
            // is then moved to the end.
            searchView.setText(words.get(0));
            searchView.setSelection(words.get(0).length());
            return;
        }
        final String[] choices = new String[words.size()];
        for (int i = 0; i < words.size(); i++) {
            choices[i] = words.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringIds.pasteChooseWord);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                searchView.setText(choices[which]);
                searchView.setSelection(choices[which].length());
            }
        });
        // The positive button clears the clipboard instead of choosing a word. That leaves the
        // paste button's visibility for updatePasteVisibility to settle on the next refresh.
        builder.setPositiveButton(StringIds.clearClipboard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearClipboard();
            }
        });
        builder.create().show();
    }

    /**
     * Chooses the recognition language. With two-language mode off it uses the single configured
     * language. With a primary language setting of 0 or 1 it uses the first or second language.
     * For any other value (2 is the "both" choice in buildSortPopup), a popup anchored on the
     * search icon asks which one. An unsupported language shows a message instead of starting
     * recognition.
     */
    private void startVoiceSearch() {
        if (!Settings.isTwoLanguageSupported(getContext())) {
            //single language
            startSpeechRecognition(Settings.getSrLanguage(getActivity()));
        } else if (Settings.getPrimaryLanguage(getActivity()) == 0) {
            if (Settings.isSrSupportedLang1(getActivity())) {
                startSpeechRecognition(Settings.getSrLang1(getActivity()));
            } else {
                Helper.showText(getView(), getResources().getString(StringIds.speechNotSupported, Settings.getFirstLanguageTitle(getContext())), null);
            }
        } else if (Settings.getPrimaryLanguage(getContext()) == 1) {
            if (Settings.isSrSupportedLang2(getActivity())) {
                startSpeechRecognition(Settings.getSrLang2(getActivity()));
            } else {
                Helper.showText(getView(), getResources().getString(StringIds.speechNotSupported, Settings.getSecondLanguageTitle(getContext())), null);
            }
        } else {
            //two language
            final PopupMenu popupMenu = new PopupMenu(getContext(), searchIcon);
            popupMenu.getMenuInflater().inflate(MenuIds.languageMenu, popupMenu.getMenu());
            // Items 0 and 1 of the inflated language menu are relabelled with the two configured
            // language titles and given their country flags.
            if (popupMenu.getMenu().getItem(0) != null) {
                popupMenu.getMenu().getItem(0).setTitle(Settings.getFirstLanguageTitle(getContext()));
                popupMenu.getMenu().getItem(0).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getFirstLanguageCountryCode(getContext())));
            }
            if (popupMenu.getMenu().getItem(1) != null) {
                popupMenu.getMenu().getItem(1).setTitle(Settings.getSecondLanguageTitle(getContext()));
                popupMenu.getMenu().getItem(1).setIcon(FlagDrawableProvider.getFlagDrawable(getContext(), Settings.getSecondLanguageCountryCode(getContext())));
            }
            Helper.forceShowIcons(popupMenu);
            // The menu ids select the language with the same support check as the direct branches
            // above. The popup is dismissed after either choice.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == IdRes.firstLanguageItem) {
                        if (Settings.isSrSupportedLang1(getActivity())) {
                            startSpeechRecognition(Settings.getSrLang1(getActivity()));
                        } else {
                            Helper.showText(getView(), getResources().getString(StringIds.speechNotSupported, Settings.getFirstLanguageTitle(getContext())), null);
                        }
                    } else if (item.getItemId() == IdRes.secondLanguageItem) {
                        if (Settings.isSrSupportedLang2(getActivity())) {
                            startSpeechRecognition(Settings.getSrLang2(getActivity()));
                        } else {
                            Helper.showText(getView(), getResources().getString(StringIds.speechNotSupported, Settings.getSecondLanguageTitle(getContext())), null);
                        }
                    }
                    popupMenu.dismiss();
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Restarts paging from offset 0 for the current field text. It empties the rows and any
     * fetched page, scrolls to the top and starts loadResults on a new thread. The first page is
     * appended by publishResults when it arrives.
     */
    private void reloadResults() {
        if (items != null) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if (searchResults != null) {
            searchResults.clear();
        }
        recyclerView.scrollToPosition(0);
        offset = 0;
        new Thread(null, loadRunnable).start();
    }

    /**
     * Removes the registered match filter, if there is one, then refreshes the filter bar and
     * searches again. indexOf with a fresh MatchFilter relies on that class's equals to find the
     * registered instance.
     */
    private void removeBookmark(){
        if(FilterManager.FilterRegistry.registeredFilters == null || FilterManager.FilterRegistry.registeredFilters.size() == 0){
            return;
        }
        int index = FilterManager.FilterRegistry.registeredFilters.indexOf(new FilterManager.MatchFilter());
        if (index > -1) {
            FilterManager.FilterRegistry.registeredFilters.remove(index);
            // the filter no longer applies: search again without it
            updateBookmarkIcons();
            runSearch(searchView.getText().toString(), null);
        }
    }

    /**
     * Collects the selected ids, which are the keys of the adapter's selection read with keyAt,
     * and opens the text-to-speech dialog for them. The analytics event is logged whether or not
     * the dialog could be shown.
     */
    private void showTtsDialog() {

        if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }
        int size = adapter.getSelectedItems().size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = adapter.getSelectedItems().keyAt(i);
        }
        if (ids.length > 0) {
            DialogFragment dlg = TtsDialogFragment.newInstance(ids);
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    try {
                        dlg.show(getFragmentManager(), "tts_dialog");
                    } catch (Exception exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            }
            Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.TTS_PLAYER, getContext());
        }
    }

    /**
     * Keeps the action mode title equal to the number of selected rows, and ends the mode once
     * nothing is selected. With no action mode open it does nothing.
     */
    private void updateBookmarkCount() {

        boolean selected = adapter.getSelectedCount() > 0;
        if (selected && actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
            return;
        }
        if (!selected && actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Only the blank-query view, which lists recent searches, is reloaded. A list of search
     * results is left as it is.
     */
    @Override
    public void onListCleared() {
        if (recyclerView != null && currentQuery.isEmpty()) {
            reloadResults();
        }
    }

    @Override
    public void hideKeyboard() {
        if (searchView != null && getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            searchView.clearFocus();
        }
    }

    /**
     * Fills the language action view in the options menu. It is hidden when two-language mode is
     * off. Otherwise it shows both language codes and a flag for the primary language setting: 0
     * first, 1 second, anything else both. A click opens the buildSortPopup dropdown under the
     * view, raised by 10 pixels.
     */
    private void updateMenuIcon() {
        if (searchMenuItem == null) {
            return;
        }
        if (!Settings.isTwoLanguageSupported(getContext())) {
            searchMenuItem.setVisible(false);
            return;
        }
        ImageView icon = (ImageView) searchMenuItem.getActionView().findViewById(IdRes.flagIcon);
        TextView firstLanguageTextView = (TextView) searchMenuItem.getActionView().findViewById(IdRes.firstLanguageLabel);
        firstLanguageTextView.setText(Settings.getFirstLanguageCode(getContext()));
        TextView secondLanguageTextView = (TextView) searchMenuItem.getActionView().findViewById(IdRes.secondLanguageLabel);
        secondLanguageTextView.setText(Settings.getSecondLanguageCode(getContext()));
        int value = Settings.getPrimaryLanguage(getContext());
        if (value == 0) {
            icon.setImageResource(Drawables.flagFirst);
        } else if (value == 1) {
            icon.setImageResource(Drawables.flagSecond);
        } else {
            icon.setImageResource(Drawables.flagBoth);
        }
        searchMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildSortPopup().showAsDropDown(searchMenuItem.getActionView(), 0, -10);
            }
        });

    }

    /**
     * Shows the paste button only when the setting allows it and the clipboard holds plain text or
     * HTML whose first item is not blank. Any exception while probing the clipboard hides the
     * button. onRefresh calls this again so the button follows clipboard changes.
     */
    private void updatePasteVisibility() {
        if (pasteButton == null || getContext() == null) {
            return;
        }
        if (!Settings.isPasteButtonEnabled(getContext())) {
            pasteButton.setVisibility(View.GONE);
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                // Without a clipboard service the button keeps its current visibility.
                return;
            }
            if (!clipboard.hasPrimaryClip()) {
                pasteButton.setVisibility(View.GONE);
            } else if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                           clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                if (clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0) != null && clipboard.getPrimaryClip().getItemAt(0).getText() != null && clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim().isEmpty()) {
                    pasteButton.setVisibility(View.GONE);
                } else {
                    pasteButton.setVisibility(View.VISIBLE);
                }
            } else {
                pasteButton.setVisibility(View.GONE);
            }
        } catch (Exception exc) {
            pasteButton.setVisibility(View.GONE);
        }
    }
    /**
     * Syncs the filter bar with the registered filters and returns whether a match filter exists.
     * A match filter shows its "ends with" or "starts with" hint only when its mode differs from
     * its default. An enabled keyboard filter fills the special-letter strip and shows the filter
     * button. The outer bar is shown when either is found and hidden only when the registry is
     * empty.
     */
    private boolean updateBookmarkIcons(){
        if(FilterManager.FilterRegistry.getFilters(getContext()).size() == 0){
            bookmarkHintView.setVisibility(View.GONE);
            return false;
        }
        boolean b1 = false, b2 = false;
        // Filters are located by class through equals on a fresh instance, the same way
        // removeBookmark finds them.
        int index = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.MatchFilter());
        if(index < 0){
            hintView.setVisibility(View.GONE);
        }else{
            FilterManager.MatchFilter filter = (FilterManager.MatchFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(index);
            if (filter.matchMode == FilterManager.FilterRegistry.MatchMode.END_WITH) {
                hintText.setText(StringIds.filterEndsWith);
            } else {
                hintText.setText(StringIds.filterStartsWith);
            }
            // Example: a filter set to END_WITH whose default mode is START_WITH shows the "ends
            // with" hint; when both modes match, the hint is hidden.
            hintView.setVisibility(filter.matchMode != filter.defaultMatchMode ? View.VISIBLE : View.GONE);
            b1 = true;
            b2 = true;
        }
        index = FilterManager.FilterRegistry.getFilters(getContext()).indexOf(new FilterManager.KeyboardFilter());
        if(index < 0){
            filterButton.setVisibility(View.GONE);
        }else{
            FilterManager.KeyboardFilter filter = (FilterManager.KeyboardFilter) FilterManager.FilterRegistry.getFilters(getContext()).get(index);
            if(filter.enabled){
                addSpecialLetters();
                b2 = true;
            }
            filterButton.setVisibility(filter.enabled ? View.VISIBLE : View.GONE);
        }
        if(b2){
            bookmarkHintView.setVisibility(View.VISIBLE);
        }
        return b1;
    }
    // Adds the selected items to favorites
    private void markSelectedItems() {
        // Runs off the UI thread. It walks the selection keys from last to first and takes each
        // row from items, or else loads it from the database. It then calls toggleFavorite with
        // true. Only items the call reports as ADDED get iconRes 1 and are announced to the
        // activity on the UI thread. Ids the database cannot find are skipped.
        new BackgroundTask() {
            @Override
            protected String doInBackground(String... params) {
                if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
                    int size = adapter.getSelectedItems().size();
                    for (int i = 0; i < size; i++) {
                        int id = adapter.getSelectedItems().keyAt(size - 1 - i);
                        int index = items.indexOf(new DictionaryItem(id));
                        DictionaryItem item = null;
                        if (index > -1) {
                            item = items.get(index);
                        } else {
                            item = dictionary.getItem(id, false, false);
                        }
                        if (item == null) {
                            continue;
                        }
                        int status = dictionary.toggleFavorite(item.id, true);
                        if (status == DictionaryDatabase.ADDED) {
                            item.iconRes = 1;
                            final DictionaryItem clone = item;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseItemListener) getActivity()).onFavoriteAdded(getTabId(), clone);
                                }
                            });
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // Back on the UI thread it ends selection mode, redraws so the new favorite flags
                // show, and confirms with a message.
                actionMode.finish();
                adapter.notifyDataSetChanged();
                Helper.showMessage(getView(), StringIds.operationDone,null);
            }
        }.execute("");

    }

    /**
     * Passes the selected ids, last key first, to BookmarkDialog, in multi-item mode when there is
     * more than one id. When the dialog completes, the selection is cleared and the action mode is
     * closed and forgotten.
     */
    private void addToBookmarks() {

        if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }
        int size = adapter.getSelectedItems().size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = adapter.getSelectedItems().keyAt(size - 1 - i);
        }
        BookmarkDialog dialog = BookmarkDialog.newInstance(ids, ids.length > 1 ? BookmarkDialog.AddMode.ADD_ITEMS : BookmarkDialog.AddMode.ADD_ITEM);
        dialog.setCallback(new BookmarkDialog.Callback() {
            @Override
            public void onComplete() {
                if (adapter != null) {
                    adapter.clearSelection();
                }
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
                Helper.showMessage(getView(), StringIds.operationDone,null);
            }
        });
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dialog.show(getFragmentManager(), "bookmark_dialog");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * Opens the add-word dialog. The dialog is prefilled with the search text only when clearView
     * is visible, which onCountChanged does when the last search returned no rows. In two-language
     * mode a primary language of 0 or 1 is passed as the word's language, while "both" (2) leaves
     * the index at -1.
     */
    private void addNewWord() {
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.ADD_NEW_WORD, getContext());
        searchView.clearFocus();
        String text = null;
        int languageIndex = -1;
        if (clearView.getVisibility() == View.VISIBLE && !searchView.getText().toString().isEmpty()) {
            text = searchView.getText().toString();
            if (Settings.isTwoLanguageSupported(getContext())) {
                int currentLanguage = Settings.getPrimaryLanguage(getContext());
                if (currentLanguage == 0 || currentLanguage == 1) {
                    languageIndex = currentLanguage;
                }
            }
        }
        showEditWordDialog(text, languageIndex);
    }

    /**
     * Replaces the clip with an empty plain-text clip. It needs the same created view and context
     * as pasting.
     */
    private void clearClipboard() {
        if (pasteButton == null || getContext() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        ClipData clip = ClipData.newPlainText("simple text", "");
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Like showTtsDialog, passes the selected ids in key order to the export dialog and logs the
     * event even if the dialog was not shown.
     */
    private void exportSelected() {

        if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
            return;
        }
        int size = adapter.getSelectedItems().size();
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = adapter.getSelectedItems().keyAt(i);
        }
        DialogFragment dlg = ExportDialog.newInstance(ids);
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dlg.show(getFragmentManager(), "export_dialog");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.EXPORT_DLG, getContext());
    }

    /**
     * If the activity was started by a plain-text ACTION_SEND, the shared text goes into the
     * field, and the text watcher searches it. Called at the end of onCreateView, so the
     * activity's intent is read each time the view is built. Any exception is recorded to
     * Crashlytics.
     */
    public void handleSharedText() {

        try {
            Intent intent = getActivity().getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(type)) {
                    String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        searchView.setText(sharedText);
                        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.EXTERNAL_SEARCH, getContext());
                    }
                }
            }
        } catch (Exception exc) {
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }
    //Special Letters
    private void addSpecialLetters() {

        // Builds the row of extra letter buttons from Settings only once. It returns early when
        // the container already has children, so repeated calls from updateBookmarkIcons add
        // nothing. Each button replaces the field's current selection with its letter, puts the
        // caret after it and brings the keyboard back.
        String[] collection = Settings.getSearchKeyboardCharacters(getContext());
        ViewGroup container = (ViewGroup) symbolScrollView.getChildAt(0);
        if (collection == null || container == null || container.getChildCount() > 0) {
            return;
        }
        for (final String letter : collection) {
            View v = getActivity().getLayoutInflater().inflate(LayoutRes.symbolItemLayout, null, false);
            TextView labelText = (TextView) v.findViewById(IdRes.symbolText);
            View addBtn = v.findViewById(IdRes.symbolAction);
            labelText.setText(letter);
            // This letter has its transformation method removed and gets a medium text appearance,
            // using the Context overload of setTextAppearance below API 23.
            if (letter.equals("ə")) {
                labelText.setTransformationMethod(null);
                if (Build.VERSION.SDK_INT < 23) {
                    labelText.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
                } else {
                    labelText.setTextAppearance(android.R.style.TextAppearance_Medium);
                }
            }
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: field "abc" with "b" selected (start 1, end 2) becomes "a" + letter
                    // + "c" with the caret at 2. Indices that StringBuilder rejects, such as -1,
                    // land in the catch, which appends the letter at the end instead.
                    int start = searchView.getSelectionStart();
                    int end = searchView.getSelectionEnd();
                    try {
                        StringBuilder builder = new StringBuilder(searchView.getText());
                        builder.delete(start, end);
                        builder.insert(start, letter);
                        searchView.setText(builder.toString());
                        searchView.setSelection(start + 1);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        searchView.append(letter);
                        searchView.setSelection(searchView.getText().length());
                    }
                    searchView.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            container.addView(v);
        }
    }

    /**
     * Runs on a worker thread started by reloadResults or the scroll listener. It snapshots
     * searchGeneration and offset first. A runSearch that starts meanwhile bumps the generation,
     * so this page is discarded both before and after the hop to the UI thread. An empty query
     * loads history when recent searches are shown; otherwise a results page is loaded under the
     * current category.
     */
    private void loadResults() {
        final int generation = searchGeneration;
        final int pageOffset = offset;
        searchResults = new ArrayList<>();
        String query = searchView.getText().toString();
        // Returning here skips publishResults, so hasMore stays false after the scroll listener
        // cleared it and no further pages are requested.
        if (query.isEmpty() && Settings.isAlphabetShown(getActivity()) && !Settings.isRecentSearchesShown(getActivity())) {
            return;
        }
        // In category mode the query is scoped to the open category, or to
        // CategoryIcons.getInstance() at the top level; runSearch and onCreate pick the parent the
        // same way.
        CategoryIcons parent = null;
        if (Settings.isCategoryModeEnabled(getActivity())) {
            if (currentNavItem() != null) {
                parent = currentNavItem();
            } else {
                parent = CategoryIcons.getInstance();
            }
        }
        try {
            if (query.isEmpty() && Settings.isRecentSearchesShown(getActivity())) {
                // With history disabled the recent-searches page is an empty list, so
                // publishResults adds nothing and paging stops.
                searchResults = Settings.isHistoryEnabled(getContext()) ? dictionary.getHistory(0, pageOffset) : new ArrayList<>();
            } else {
                try {
                    searchResults = dictionary.getItemsPage(query, pageOffset, parent, false);
                } catch (Exception exception) {
                }
            }

        } catch (Error err) {
            FirebaseCrashlytics.getInstance().recordException(err);
        }
        if (generation != searchGeneration) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (generation == searchGeneration) {
                        showResultsRunnable.run();
                    }
                }
            });
        }
    }

    /**
     * On the UI thread, appends the fetched page to items. hasMore is re-armed only when the page
     * had rows, so an empty page ends paging for this query. The count views are refreshed either
     * way.
     */
    private void publishResults() {

        if (searchResults != null && searchResults.size() > 0) {
            items.addAll(searchResults);
            adapter.notifyDataSetChanged();
            hasMore = true;
        }
        onCountChanged(items.size());
    }

    /**
     * Opens the add-word dialog with an optional prefilled text and language index (-1 for none).
     * If the dialog reports that the word already exists (onItemChanged), an alert offers to edit
     * that entry when editing is supported, and otherwise offers just OK. A newly added word is
     * opened through host.onScroll, the same call onItemClicked uses for an entry.
     */
    private void showEditWordDialog(final String placeholder, final int langagueIndex) {

        EditItemDialog dlg = EditItemDialog.newInstance(0, placeholder, langagueIndex, EditItemDialog.EditMode.ADD);
        dlg.setAddListener(new EditItemDialog.AddListener() {
            @Override
            public void onItemChanged(final DictionaryItem item) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringIds.wordExists);
                if (Settings.isEditWordSupported(getContext())) {
                    builder.setPositiveButton(StringIds.edit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any fragment tagged "editDialog" is dismissed before the update
                            // dialog for the existing entry is shown, with this fragment as its
                            // edit listener.
                            Fragment prev = getFragmentManager().findFragmentByTag("editDialog");
                            if (prev != null) {
                                DialogFragment df = (DialogFragment) prev;
                                df.dismiss();
                            }
                            EditItemDialog dlg = EditItemDialog.newInstance(item.id, null, -1, EditItemDialog.EditMode.UPDATE);
                            dlg.setEditListener(PageSearchFragment.this);
                            if (getActivity() != null) {
                                if (!getActivity().isFinishing()) {
                                    try {
                                        dlg.show(getFragmentManager(), "edit_dialog");
                                    } catch (Exception exception) {
                                        FirebaseCrashlytics.getInstance().recordException(exception);
                                    }
                                }
                            }
                        }
                    });
                    builder.setNegativeButton(android.R.string.no, null);
                } else {
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        try {
                            builder.create().show();
                        } catch (Exception exception) {
                            FirebaseCrashlytics.getInstance().recordException(exception);
                        }
                    }
                }
            }

            @Override
            public void onItemAdded(final DictionaryItem item) {
                if (host != null) {
                    host.onScroll(item.id, getTabId());
                }
            }
        });
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dlg.show(getFragmentManager(), "edit_dialog");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * Shows the current category's name while drilled in, otherwise the search title.
     */
    @Override
    public String getTitle() {
        return currentNavItem() != null ? currentNavItem().name : getString(StringIds.searchTitle);
    }


    /**
     * Another tab removed a word from a bookmark list. The handler finds the row with id lastItem
     * and drops its sense entry with id firstItem, redrawing only that row. Events whose source
     * equals getTabId() return at once, as in every handler of this kind here.
     */
    @Override
    public void onBookmarkListWordRemoved(int rootItem, int firstItem, int lastItem) {

        if (getTabId() == rootItem) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        int index = items.indexOf(new DictionaryItem(lastItem));
        if (index < 0) {
            return;
        }
        DictionaryItem item = items.get(index);
        if (item.senses == null || item.senses.size() == 0) {
            return;
        }
        int senseIndex = item.senses.indexOf(new HistoryItem(firstItem));
        if (senseIndex < 0) {
            return;
        }
        item.senses.remove(senseIndex);
        adapter.notifyItemChanged(index);
    }

    /**
     * Opens the category at once when visible. Otherwise the request is parked in the pending
     * fields and replayed by onAttach.
     */
    @Override
    public void openCategory(int parentId, CategoryIcons sectionItem) {
        if (isVisible()) {
            pendingRestore = false;
            openItemList(parentId, sectionItem);
        } else {
            pendingRestore = true;
            pendingPosition = parentId;
            pendingItem = sectionItem;
        }
    }

    /**
     * Clears the favorite flag (iconRes 0) on the row with entryId and redraws only that row.
     */
    @Override
    public void onFavoriteRemoved(int rootId, int entryId) {

        if (getTabId() == rootId) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        int index = items.indexOf(new DictionaryItem(entryId));
        if (index < 0) {
            return;
        }
        DictionaryItem item = items.get(index);
        item.iconRes = 0;

        adapter.notifyItemChanged(index);
    }

    /**
     * Slides the list 200 pixels right while fading it out over 150 ms. When the slide ends, it
     * snaps the list back, fades it in over 100 ms and calls restoreState, so the restored rows
     * appear while fading in. With animations disabled it restores at once.
     */
    public void animateRestore(final Bundle state) {
        if (!Helper.isAnimationEnabled(getContext())) {
            restoreState(state);
            return;
        }
        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(recyclerView, "translationX", 0f, 200f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(recyclerView, "alpha", 1f, 0f);
        final ObjectAnimator oa3 = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f);
        oa3.setDuration(100);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(150);
        animSetXY.play(oa1).with(oa2);
        animSetXY.start();
        oa1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                oa3.start();
                recyclerView.setTranslationX(0);
                restoreState(state);
            }
        });

    }
    /**
     * Removes the deleted word's row and updates the count views. The row is found with a probe
     * DictionaryItem that carries only the id, as the other handlers do.
     */
    @Override
    public void onWordDeleted(int parentId, int itemId) {

        if (getTabId() == parentId) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        DictionaryItem itemToFind = new DictionaryItem();
        itemToFind.id = itemId;
        int index = items.indexOf(itemToFind);
        if (index < 0) {
            return;
        }
        items.remove(index);
        adapter.notifyItemRemoved(index);
        onCountChanged(items.size());
    }

    /**
     * Marks the matching row as pinned. A null item, a missing list or a row not on screen is
     * ignored.
     */
    @Override
    public void onWordEditAdded(int rootId, DictionaryItem item) {
        if (getTabId() == rootId || item == null || items == null || adapter == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.get(index).pinned = true;
        adapter.notifyItemChanged(index);

    }

    /**
     * Clears the pinned flag on the matching row.
     */
    @Override
    public void onWordEditRemoved(int rootId, DictionaryItem item) {
        if (getTabId() == rootId || item == null || items == null || adapter == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.get(index).pinned = false;
        adapter.notifyItemChanged(index);
    }

    /**
     * An update from another tab also marks the matching row as pinned.
     */
    @Override
    public void onWordEditUpdated(int rootId, DictionaryItem item) {
        if (getTabId() == rootId) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.get(index).pinned = true;
        adapter.notifyItemChanged(index);
    }

    /**
     * Starts a fresh search for the query and replaces the whole list. It cancels the previous
     * task, bumps searchGeneration so any page still loading is discarded, and resets paging. In
     * the background an empty query loads history, or source items when the alphabet is shown;
     * otherwise it loads the first page under the current category. On the UI thread it replaces
     * the rows, scrolls to the top, passes the query to the adapter, updates the counts and
     * finally runs the callback.
     */
    public void runSearch(final String query, final FinishCallback callback) {
        Log.v("devon", "devon: querysearch 1: " + query);
        if (searchTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task's
            // results never reach the list.
            searchTask.cancel(true);
            searchTask = null;
        }
        Log.v("devon", "devon: querysearch 2: " + query);
        searchGeneration++;
        hasMore = true;
        offset = 0;
        currentQuery = query;
        searchTask = new AsyncTask<String, String, String>() {
            // Stays null if the query throws. The old rows are then kept, but the list is still
            // scrolled to the top and counted.
            List<DictionaryItem> results;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                Log.v("devon", "devon: querysearch 3");
                if (isCancelled()) {
                    return null;
                }
                CategoryIcons parent = null;
                if (Settings.isCategoryModeEnabled(getActivity())) {
                    if (currentNavItem() != null) {
                        parent = currentNavItem();
                    } else {
                        parent = CategoryIcons.getInstance();
                    }
                }
                Log.v("devon", "devon: querysearch 4");
                if (currentQuery.isEmpty() && Settings.isRecentSearchesShown(getActivity())) {
                    Log.v("devon", "devon: querysearch 5");
                    try {
                        if (Settings.isHistoryEnabled(getContext())) {
                            // With history disabled the blank-query list is empty, and
                            // onCountChanged then offers the history switch.
                            results = dictionary.getHistory(0, offset);
                        } else{
                            results = new ArrayList<>();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentQuery.isEmpty() && Settings.isAlphabetShown(getActivity())) {
                    Log.v("devon", "devon: querysearch 6");
                    results = dictionary.getSourceItems();
                    Log.v("devon", "devon: querysearch 6. "+results.size());
                } else {
                    Log.v("devon", "devon: querysearch 7");
                    try {
                        results = dictionary.getItemsPage(currentQuery, offset, parent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Notifies the database's callback, if one is set, that a search completed.
                if (dictionary != null && dictionary.callback != null) {
                    dictionary.callback.onComplete();
                }
                if (isCancelled()) {
                    return;
                }
                if (results != null) {
                    if (items != null) {
                        items.clear();
                        items.addAll(results);
                    }
                }
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
                if (adapter != null) {
                    adapter.setQuery(currentQuery);
                    adapter.notifyDataSetChanged();
                }
                // onCountChanged relies on currentQuery, set above to this search's text, to pick
                // the layout.
                onCountChanged(items != null ? items.size() : 0);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // Runs on the thread pool executor, so a new search does not wait behind other AsyncTasks
        // queued on the default serial executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Top of navStack, or null at the top level.
     */
    public CategoryIcons currentNavItem() {
        return navStack != null && navStack.size() > 0 ? navStack.get(navStack.size() - 1) : null;
    }

    /**
     * Pops the current category and restores the list state saved when it was opened (scroll
     * position and search text). The title becomes the new top's name, or the search title at the
     * top level. An empty stack restores a null state, which means an empty query.
     */
    public void goBack() {
        Bundle state = null;
        if (navStack != null && navStack.size() > 0) {
            if (navStack.get(navStack.size() - 1).state != null) {
                state = navStack.get(navStack.size() - 1).state;
            }
            navStack.remove(navStack.size() - 1);
        }
        if (currentNavItem() != null) {
            host.setTitle(currentNavItem().name);
        } else {
            host.setTitle(StringIds.searchTitle);
        }
        animateRestore(state);
    }

    /**
     * Sets the starred flag on the row of the entry's item and redraws that row.
     */
    @Override
    public void onNoteAdded(int parentId, final Entry entry) {
        if (getTabId() == parentId || entry == null || items == null || adapter == null) {
            return;
        }

        DictionaryItem itemToFind = new DictionaryItem(entry.getItemId());
        int index = items.indexOf(itemToFind);
        if (index < 0) {
            return;
        }
        items.get(index).starred = true;
        adapter.notifyItemChanged(index);
    }

    /**
     * Only rows whose order is typeUnknown can be selected. The first selected row starts the
     * action mode and redraws every row. The last deselected row ends the mode, and the title
     * always shows the current count.
     */
    @Override
    public void onItemLongClicked(HistoryAdapter.ItemSelection selection) {

        if (selection.item == null || selection.item.order != DictionaryItem.typeUnknown) {
            return;
        }
        adapter.toggleSelection(selection);
        boolean selected = adapter.getSelectedCount() > 0;
        if (selected && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
            adapter.notifyDataSetChanged();
        } else if (!selected && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
        }
    }

    /**
     * Clears the starred flag on the row of the entry's item.
     */
    @Override
    public void onNoteDeleted(int parentId, Entry entry) {

        if (getTabId() == parentId || entry == null || items == null || adapter == null) {
            return;
        }

        DictionaryItem itemToFind = new DictionaryItem(entry.getItemId());
        int index = items.indexOf(itemToFind);
        if (index < 0) {
            return;
        }
        items.get(index).starred = false;
        adapter.notifyItemChanged(index);
    }

    /**
     * Launches the system free-form speech recognizer for the given language tag. The result comes
     * back through onActivityResult under speechRequestCode. A device without a recognizer shows a
     * message. The analytics event is logged in both cases.
     */
    public void startSpeechRecognition(String languageStr) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageStr);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(StringIds.speechPrompt));
        try {
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException exception) {
            Helper.showMessage(getView(), StringIds.speechUnavailable,null);
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.SPEECH_RECOGNIZE_DLG, getContext());
    }

    /**
     * Back-style handling: a non-empty field is cleared first, then an open category is left. Only
     * at the top level with an empty field does the base class decide. Each step handled here
     * returns false.
     */
    @Override
    public boolean shouldShowOptions() {
        if (searchView != null && searchView.getText().length() > 0) {
            searchView.setText("");
            searchView.clearFocus();
            return false;
        }
        if (currentNavItem() != null) {
            goBack();
            return false;
        }
        return super.shouldShowOptions();
    }

    /**
     * Sets the field to its own text so the text watcher reruns the search. The language popup
     * calls it after the primary language changes.
     */
    public void refreshSearchText() {
        if (searchView != null) {
            String text = searchView.getText().toString();
            searchView.setText(text);
        }
    }
    /**
     * Removes the sense entry with id lastItem from every row that has it, and redraws once if
     * anything changed.
     */
    @Override
    public void onBookmarkListCleared(int rootId, int lastItem) {

        if (getTabId() == rootId) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        boolean changed = false;
        for (DictionaryItem item : items) {
            if (item.senses == null || item.senses.size() == 0) {
                continue;
            }
            int index = item.senses.indexOf(new HistoryItem(lastItem));
            if (index < 0) {
                continue;
            }
            item.senses.remove(index);
            changed = true;
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies title, color and createdAt from the updated list onto every matching sense entry, and
     * redraws once if any matched.
     */
    @Override
    public void onBookmarkListUpdated(int rootItem, HistoryItem item) {
        if (getTabId() == rootItem) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        boolean changed = false;
        for (DictionaryItem dictionaryItem : items) {
            if (dictionaryItem.senses == null || dictionaryItem.senses.size() == 0) {
                continue;
            }
            int index = dictionaryItem.senses.indexOf(item);
            if (index < 0) {
                continue;
            }
            dictionaryItem.senses.get(index).title = item.title;
            dictionaryItem.senses.get(index).color = item.color;
            dictionaryItem.senses.get(index).createdAt = item.createdAt;
            changed = true;
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a row's favorite toggle. It calls toggleFavorite with false and tells the host
     * whether the item was removed or added, naming this tab as the source. The generic favorite
     * event is logged whatever the outcome.
     */
    @Override
    public void onItemStateChanged(DictionaryItem item) {
        int status = dictionary.toggleFavorite(item.id, false);
        if (status == DictionaryDatabase.REMOVED) {
            host.onFavoriteRemoved(getTabId(), item.id);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE, Analytics.AnalyticsAction.DELETE, getContext());
        } else if (status == DictionaryDatabase.ADDED) {
            host.onFavoriteAdded(getTabId(), item);
            Analytics.logEvent(Analytics.AnalyticsScreen.FAVORITE, Analytics.AnalyticsAction.ADD, getContext());
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.FAVORITE, getContext());
    }

    /**
     * Redraws without touching items; the rows' own state is what changed.
     */
    @Override
    public void onAllItemsRemoved() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a category requested by another tab. While isActive() is false (onCreate sets it), the
     * entry gets a Bundle that returns to an empty query at the top, and it becomes the only
     * element of a new navStack. Re-opening the current category just clears the text. Otherwise
     * the scroll position and text are saved into the entry, the stack is reset to it, and an
     * empty search runs with a slide-in.
     */
    public void openItemList(int parent, CategoryIcons categoryItem) {

        if (parent == getTabId()) {
            return;
        }
        if (!isActive()) {
            categoryItem.state = new Bundle();
            categoryItem.state.putInt("positionIndex", 0);
            categoryItem.state.putInt("topView", 0);
            categoryItem.state.putString("searchText", "");
            navStack = new ArrayList<>();
            pushNavigation(categoryItem);
            return;
        }
        // Categories are treated as the same when their first fields match.
        if (currentNavItem() != null && currentNavItem().first == categoryItem.first) {
            searchView.setText("");
            return;
        }
        if (recyclerView == null) {
            return;
        }
        int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        View v = recyclerView.getChildAt(0);
        // Pixel offset of the first child's top from the padded top edge, negative when the row is
        // partly scrolled off; restoreState passes it back to scrollToPositionWithOffset.
        int offset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        categoryItem.state = new Bundle();
        categoryItem.state.putInt("positionIndex", index);
        categoryItem.state.putInt("topView", offset);
        categoryItem.state.putString("searchText", searchView.getText().toString());
        if (navStack == null) {
            navStack = new ArrayList<>();
        }
        navStack.clear();
        pushNavigation(categoryItem);

        // The field is cleared with the watcher's search suppressed, because runSearch below needs
        // a completion callback for the animation.
        suppressTextChange = false;
        searchView.setText("");
        suppressTextChange = true;
        runSearch("", new FinishCallback() {
            @Override
            public void onFinish() {
                suppressTextChange = false;
                searchView.setText("");
                suppressTextChange = true;
                final ObjectAnimator oa1 = ObjectAnimator.ofFloat(recyclerView, "translationX", 200f, 0f);
                final ObjectAnimator oa2 = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.setDuration(150);
                animSetXY.play(oa1).with(oa2);
                animSetXY.start();
            }
        });
    }

    /**
     * Sets the helper views for a result count. The no-results view shows only for a non-blank
     * query with zero rows. For a blank query with recent searches shown, the sort header appears
     * when there are rows; with none, the switch container appears, and the toggle is visible only
     * when history is off. clearView shows exactly when the count is 0.
     */
    @Override
    public void onCountChanged(int count) {

        if (noResultsView == null || sortHeader == null) {
            return;
        }
        //Search results visiblity
        if (count == 0 && !currentQuery.trim().isEmpty()) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
        sortHeader.setVisibility(View.GONE);
        // Example: blank query, recent searches on, history off and 0 rows gives a hidden header
        // and a visible switch container with an unchecked, visible toggle.
        if (currentQuery != null && currentQuery.trim().isEmpty()) {
            if (sortHeader != null) {
                sortHeader.setVisibility(count > 0 && Settings.isRecentSearchesShown(getContext()) ? View.VISIBLE : View.GONE);
            }
            if (switchContainer != null) {
                switchContainer.setVisibility(count == 0 && Settings.isRecentSearchesShown(getContext()) ? View.VISIBLE : View.GONE);
            }
            if (toggleSwitch != null) {
                toggleSwitch.setChecked(false);
            }
            if (toggleSwitch != null) {
                toggleSwitch.setVisibility(count == 0 && Settings.isRecentSearchesShown(getContext()) && !Settings.isHistoryEnabled(getContext()) ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            if (sortHeader != null) {
                sortHeader.setVisibility(View.GONE);
            }
            if (switchContainer != null) {
                switchContainer.setVisibility(View.GONE);
            }
            if (toggleSwitch != null) {
                toggleSwitch.setChecked(false);
            }
            if (toggleSwitch != null) {
                toggleSwitch.setVisibility(View.INVISIBLE);
            }
        }
        if (clearView != null) {
            clearView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit first updates the icon: the mic for an empty field when speech is supported,
     * otherwise clear. A search runs only when suppressTextChange is true and the watcher is
     * armed. The first change after a view rebuild without onCreate only re-arms it.
     */
    @Override
    public void afterTextChanged(Editable editable) {

        if (Settings.isSrSupported(getActivity())) {
            searchIcon.setImageResource(editable.toString().isEmpty() ? Drawables.voiceIcon : Drawables.clearIcon);
        } else {
            searchIcon.setImageResource(Drawables.clearIcon);
        }

        if (!suppressTextChange) {
            return;
        }
        if (watcherState.watching) {
            runSearch(editable.toString(), null);
        } else {
            watcherState.watching = true;
        }

    }

    /**
     * typePhrase rows are categories: the current scroll and text are saved into the entry, pushed
     * on navStack, and an empty search runs inside it with a slide-in. typeWord rows put their
     * name in the field, which searches it. Any other row saves the current category (or -1) and
     * the search text in Settings, then asks the host to open the entry by id.
     */
    @Override
    public void onItemClicked(final int index) {

        host.hideKeyboard();
        DictionaryItem item = null;
        try {
            // A stale index past the end of items is logged and ignored.
            item = items.get(index);
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
        if (item == null) {
            return;
        }

        if (item.order == DictionaryItem.typePhrase) {
            // The cast relies on typePhrase rows being CategoryIcons instances.
            CategoryIcons item1 = (CategoryIcons) item;
            int indexT = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            int offset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
            item1.state = new Bundle();
            item1.state.putInt("positionIndex", indexT);
            item1.state.putInt("topView", offset);
            item1.state.putString("searchText", searchView.getText().toString());

            suppressTextChange = false;
            searchView.setText("");
            suppressTextChange = true;
            pushNavigation(item1);
            runSearch("", new FinishCallback() {
                @Override
                public void onFinish() {
                    final ObjectAnimator oa1 = ObjectAnimator.ofFloat(recyclerView, "translationX", 200f, 0f);
                    final ObjectAnimator oa2 = ObjectAnimator.ofFloat(recyclerView, "alpha", 0f, 1f);
                    AnimatorSet animSetXY = new AnimatorSet();
                    animSetXY.setDuration(150);
                    animSetXY.play(oa1).with(oa2);
                    animSetXY.start();
                }
            });

        } else if (item.order == DictionaryItem.typeWord) {

            searchView.setText(item.name);
            searchView.clearFocus();

        } else {
            if (Settings.isCategoryModeEnabled(getContext())) {
                if (currentNavItem() != null) {
                    Settings.saveLastCategorySource(getContext(), currentNavItem().first);
                } else {
                    Settings.saveLastCategorySource(getContext(), -1);
                }

            }
            Settings.saveLastSearchKeyword(getContext(), searchView.getText().toString());
            host.onScroll(item.id, getTabId());
        }
    }


    /**
     * Deletes the history rows for the item and returns how many were removed. In multi-select
     * mode, a deleted item that was selected leaves the selection, and the action mode title is
     * updated or the mode ends.
     */
    @Override
    public long deleteItem(int itemId, boolean multiMode) {
        long affected = dictionary.deleteHistoryForItem(itemId);
        if (affected > 0 && multiMode && actionMode != null && adapter.getSelectedItems() != null &&
                adapter.getSelectedItems().size() > 0 && adapter.getSelectedItems().get(itemId)) {
            adapter.getSelectedItems().delete(itemId);
            updateBookmarkCount();
        }
        return affected;
    }

    /**
     * Opens the bookmark dialog for the single tapped row, without a completion callback.
     */
    @Override
    public void onItemInfoClicked(DictionaryItem item) {
        if (!host.isInactive()) {
            host.onAttachAdWithFlag(null, false);
        }
        Analytics.logEvent(Analytics.AnalyticsScreen.page_search, Analytics.AnalyticsAction.BOOKMARK_MANAGER, getContext());
        DialogFragment dlg = BookmarkDialog.newInstance(new int[]{item.id}, BookmarkDialog.AddMode.ADD_ITEM);
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                try {
                    dlg.show(getFragmentManager(), "sdsds");
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * While the action mode is open, a plain tap on a selection toggles it just as a long press
     * would.
     */
    @Override
    public void onSelectionClicked(HistoryAdapter.ItemSelection selection) {
        if (actionMode != null) {
            onItemLongClicked(selection);
        }
    }

    /**
     * Adds the category to navStack and shows its name as the activity title; navStack must be
     * non-null here.
     */
    public void pushNavigation(CategoryIcons item) {
        navStack.add(item);
        if (getActivity() != null) {
            getActivity().setTitle(currentNavItem().name);
        }
    }

    /**
     * Puts the recognizer's first candidate into the field, which triggers a search, and moves the
     * caret to the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.setText(result.get(0));
            searchView.setSelection(searchView.getText().length());
        }

    }

    /**
     * Replays an openCategory request made while the fragment was not visible.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (pendingRestore) {
            pendingRestore = false;
            openItemList(pendingPosition, pendingItem);
        }
    }

    /**
     * Dispatches by view id to the handlers for the search field, icon, settings button,
     * filter-removal button and paste button.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == searchView.getId()) {
            onSearchClick();
        } else if (view.getId() == searchIcon.getId()) {
            onVoiceClick();
        } else if (view.getId() == settingsButton.getId()) {
            showSearchSettings();
        } else if(view.getId() == removeBookmarkButton.getId()) {
            removeBookmark();
        } else if (view.getId() == pasteButton.getId()) {
            pasteFromClipboard();
        }
    }

    /**
     * Runs its body once per instance: afterwards isActive() is true and later calls return right
     * after super. It restores the query and creation flag, resets Settings flags on first
     * creation, opens the database, creates the paging runnables and loads the initial list in the
     * background. When loading ends, the adapter is built on that list and attached if the view
     * exists; otherwise onCreateView attaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (isActive()) {
            return;
        }
        setActive(true);
        setHasOptionsMenu(true);
        createCalled = true;
        offset = 0;
        if (savedInstanceState != null) {
            currentQuery = savedInstanceState.getString(searchTextKey, "");
            initialized = savedInstanceState.getBoolean(fragmentCreatedKey, false);
            savedInstanceState.putBoolean(createCalledKey, true);
        }
        if (!initialized) {
            Settings.resetFlags(getActivity());
        }
        initialized = true;
        dictionary = DictionaryDatabase.getInstance(getActivity(), null);
        hasMore = true;

        loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadResults();
            }
        };
        showResultsRunnable = new Runnable() {
            @Override
            public void run() {
                publishResults();
            }
        };
        new BackgroundTask() {
            @Override
            protected String doInBackground(String... params) {
                CategoryIcons parent = null;
                if (Settings.isCategoryModeEnabled(getActivity())) {
                    if (currentNavItem() != null) {
                        parent = currentNavItem();
                    } else {
                        parent = CategoryIcons.getInstance();
                    }
                }
                if (Settings.isRecentSearchesShown(getActivity())) {
                    // offset is 0 here. The source order matches runSearch for an empty query:
                    // recent searches, then alphabet, then the top-level page.
                    items = Settings.isHistoryEnabled(getContext()) ? dictionary.getHistory(0, offset) : new ArrayList<DictionaryItem>();
                } else if (Settings.isAlphabetShown(getActivity())) {
                    items = dictionary.getSourceItems();
                } else
                    try {
                        items = dictionary.getItemsPage("", offset, parent, false);
                    } catch (Exception exception) {
                        items = new ArrayList<>();
                    }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getContext() != null) {
                    adapter = new HistoryAdapter(getContext(), PageSearchFragment.this, items);
                    adapter.setQuery(currentQuery);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(adapter);
                    }
                }
                onCountChanged(items.size());
            }
        }.execute("");
        Log.v("devon", "devon test: page search onCreate");
    }

    /**
     * Removes add-word when it is unsupported, and sets up the language action view through
     * updateMenuIcon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(MenuIds.optionsMenu, menu);
        if(!Settings.isAddWordSupported(getContext())){
            menu.removeItem(IdRes.addWordItem);
        }
        searchMenuItem = menu.findItem(IdRes.searchMenu);
        updateMenuIcon();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates and wires the screen. watcherState is armed only when onCreate ran just before;
     * otherwise the first text change is skipped. The adapter is attached here only if onCreate's
     * background load has already finished.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        watcherState = new SearchState();
        if (!createCalled) {
            watcherState.watching = false;
        } else {
            createCalled = false;
        }
        View rootView = inflater.inflate(LayoutRes.pageSearchLayout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.resultsList);
        progressView = rootView.findViewById(IdRes.progressView);
        searchView = (SearchView) rootView.findViewById(IdRes.searchView);
        searchIcon = (ImageView) rootView.findViewById(IdRes.searchIcon);
        settingsButton = (ImageView) rootView.findViewById(IdRes.settingsButton);
        pasteButton = (ImageView) rootView.findViewById(IdRes.pasteButton);
        emptyStateView = rootView.findViewById(IdRes.emptyState);
        searchView.setOnTouchListener(this);
        searchView.setOnClickListener(this);
        searchView.addTextChangedListener(this);
        searchIcon.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        pasteButton.setOnLongClickListener(this);
        clearView = rootView.findViewById(IdRes.clearView);
        noResultsView = rootView.findViewById(IdRes.noResults);
        sortHeader = rootView.findViewById(IdRes.sortHeader);
        switchContainer = rootView.findViewById(IdRes.switchContainer);
        toggleSwitch = (SwitchCompat) rootView.findViewById(IdRes.toggleSwitch);
        bookmarkHintView = rootView.findViewById(IdRes.bookmarkHint);
        hintView = rootView.findViewById(IdRes.hintContainer);
        hintText = (TextView) rootView.findViewById(IdRes.hintText);
        removeBookmarkButton = rootView.findViewById(IdRes.removeBookmarkButton);
        filterButton = rootView.findViewById(IdRes.filterButton);
        symbolScrollView = (HorizontalScrollView) rootView.findViewById(IdRes.symbolScroll);
        removeBookmarkButton.setOnClickListener(this);
        updatePasteVisibility();
        sortHeader.setVisibility(Settings.isRecentSearchesShown(getActivity()) ? View.VISIBLE : View.GONE);

        if (!Settings.isSearchSettingsSupported(getContext())) {
            settingsButton.setVisibility(View.GONE);
        }
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (Settings.isEspressoRunning()) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setHorizontalScrollBarEnabled(false);
        }
        // With history off on the recent-searches screen, the toggle turns history on. Checking it
        // unhooks the listener, saves the setting and reloads. Rows still held from before are
        // cleared when the field is empty.
        if (!Settings.isHistoryEnabled(getActivity()) && Settings.isRecentSearchesShown(getContext())) {
            toggleSwitch.setOnCheckedChangeListener(null);
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        toggleSwitch.setOnCheckedChangeListener(null);
                        Settings.setHistoryStatus(getContext(), true);
                        reloadResults();
                    }
                }
            });
            if (searchView.getText().toString().trim().isEmpty()) {
                if (items != null && items.size() > 0) {
                    items.clear();
                    onCountChanged(items.size());
                }
            }
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setOnTouchListener(this);
        // Loads the next page whenever fewer than 100 rows remain below the last visible one.
        // Example: with 300 rows and row 210 last visible, 90 remain, so offset grows by 100 and
        // loadResults starts on a new thread. hasMore stays cleared until publishResults receives
        // a non-empty page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                int visibleItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();

                // The minimum amount of items to have below your current scroll position
                // before loading more.
                int visibleThreshold = 100;
                int remaining = visibleItemCount - pastVisiblesItems;
                if (hasMore && (remaining < visibleThreshold)) {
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
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Finishes by syncing the filter bar and the count views, and by applying any shared text
        // from the launching intent.
        updateBookmarkIcons();
        onCountChanged(items != null ? items.size() : 0);
        handleSharedText();
        return rootView;
    }

    /**
     * A long press on paste clears the clipboard and consumes the event.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == pasteButton.getId()) {
            onPasteLongPressed();

            return true;
        }
        return false;
    }

    /**
     * Handles add-word, and still passes every item to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == IdRes.addWordItem) {
            addNewWord();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves only the query and the creation flag; navStack and the scroll position are not part of
     * the saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(fragmentCreatedKey, initialized);
        savedInstanceState.putString(searchTextKey, currentQuery);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A touch-up on the field focuses it with the keyboard, and one on the list hides the
     * keyboard. Returning false lets the views handle the touch as usual, so their click listeners
     * still fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == searchView.getId() && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            focusSearchField();
        } else if (view.getId() == recyclerView.getId() && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onListTouched();
        }
        return false;
    }
    /**
     * Appends item.stats to the senses of the row equal to item.header, creating the list when
     * needed, and redraws that row.
     */
    @Override
    public void onBookmarkListWordAdded(int rootItem, DictionaryGroup item) {

        if (getTabId() == rootItem) {
            return;
        }
        if (items == null || adapter == null || item == null || item.stats == null) {
            return;
        }

        int index = items.indexOf(item.header);
        if (index < 0) {
            return;
        }
        DictionaryItem dictionaryItem = items.get(index);
        if (dictionaryItem.senses == null) {
            dictionaryItem.senses = new ArrayList<>();
        }
        dictionaryItem.senses.add(item.stats);
        adapter.notifyItemChanged(index);
    }

    /**
     * The edit-dialog outcomes go to the host with source id -666. That never equals getTabId(),
     * which returns 1, so the matching handler here does not filter them out if they come back.
     */
    @Override
    public void onItemRestored(final DictionaryItem item) {
        if (host != null) {
            host.onWordEditRemoved(-666, item);
        }
    }

    @Override
    public void onItemUpdated(DictionaryItem item) {

        if (host != null) {
            host.onWordEditUpdated(-666, item);
        }
    }

    /**
     * Refreshing rechecks the clipboard for the paste button.
     */
    @Override
    public void onRefresh() {
        updatePasteVisibility();
    }

    @Override
    public void onItemDeleted(int itemId) {

    }

    @Override
    public void onItemEdited(DictionaryItem item) {
        if (host != null) {
            host.onWordEditAdded(-666, item);
        }
    }

    /**
     * Handlers here compare an event's source against this value and return early when they match.
     */
    @Override
    public int getTabId() {
        return 1;
    }

    /**
     * Sets iconRes 1 on the matching row and redraws that row.
     */
    @Override
    public void onFavoriteAdded(int rootItem, DictionaryItem item) {

        if (getTabId() == rootItem) {
            return;
        }
        if (items == null || adapter == null || item == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        items.get(index).iconRes = 1;

        adapter.notifyItemChanged(index);
    }

    /**
     * Applies only to the recent-searches list, that is a blank query with recent searches shown,
     * and assumes its rows are BookmarkItem. A known entry's visit count goes up and its time is
     * updated; unless the sort mode is 1, it moves to the top. An unseen entry is inserted at the
     * top.
     */
    @Override
    public void onWordViewed(int rootItemId, BookmarkItem update) {

        if (adapter == null || items == null || update == null || !currentQuery.trim().isEmpty() || !Settings.isRecentSearchesShown(getContext())) {
            return;
        }
        int index = items.indexOf(update);
        if (index > -1) {
            BookmarkItem dictItem = (BookmarkItem) items.get(index);
            dictItem.visitCount++;
            dictItem.createdSeconds = update.createdSeconds;
            if (Settings.getHistorySortMode(getContext()) != 1) {
                items.remove(index);
                items.add(0, dictItem);
            }
        } else {

            items.add(0, update);
        }
        adapter.notifyDataSetChanged();
        onCountChanged(items.size());
    }

    /**
     * Drops the sense lists of every row and redraws them.
     */
    @Override
    public void onPositionSelected(int from) {
        if (from == getTabId()) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        for (DictionaryItem item : items) {
            if (item.senses == null) {
                continue;
            }
            item.senses.clear();
            item.senses = null;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBookmarkListDeleted(int rootId, int lastItem) {

        if (getTabId() == rootId) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        boolean changed = false;
        for (DictionaryItem item : items) {
            if (item.senses == null || item.senses.size() == 0) {
                continue;
            }
            int index = item.senses.indexOf(new HistoryItem(lastItem));
            if (index < 0) {
                continue;
            }
            item.senses.remove(index);
            changed = true;
        }
        if (changed) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same body as onPositionSelected: drops every row's sense list.
     */
    @Override
    public void onCountChanged2(int from) {
        if (from == getTabId()) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }

        for (DictionaryItem item : items) {
            if (item.senses == null) {
                continue;
            }
            item.senses.clear();
            item.senses = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the favorite flag on every row.
     */
    @Override
    public void onFavoritesCleared(int from) {
        if (from == getTabId()) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }
        for (DictionaryItem item : items) {
            item.iconRes = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the starred flag on every row.
     */
    @Override
    public void onNotesCleared(int tabId) {

        if (tabId == getTabId()) {
            return;
        }
        if (items == null || adapter == null) {
            return;
        }
        for (DictionaryItem item : items) {
            item.starred = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called on the UI thread after runSearch has published its rows; runSearch never calls it for
     * a cancelled search.
     */
    interface FinishCallback {
        void onFinish();
    }

    /**
     * Mutable flag holder for the text watcher; see watcherState.
     */
    public class SearchState {

        public boolean watching = true;
    }

    /**
     * Builds the primary-language popup: three rows, each showing both language codes, checked by
     * the current setting of 0, 1 or 2. Picking a row saves its value and reruns the search
     * through refreshSearchText only if the value changed. It then refreshes the menu icon and
     * closes the popup.
     */
    public PopupWindow buildSortPopup() {
        final PopupWindow popup = new PopupWindow(getContext());
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(LayoutRes.sortPopupLayout, null);
        View rowOne = root.findViewById(IdRes.sortOptionOne);
        View rowTwo = root.findViewById(IdRes.sortOptionTwo);
        View rowThree = root.findViewById(IdRes.sortOptionThree);
        final CheckBox checkOne = (CheckBox) root.findViewById(IdRes.checkOne);
        final CheckBox checkTwo = (CheckBox) root.findViewById(IdRes.checkTwo);
        final CheckBox checkThree = (CheckBox) root.findViewById(IdRes.checkThree);
        TextView labelOne = (TextView) root.findViewById(IdRes.optionOneLabel);
        TextView detailOne = (TextView) root.findViewById(IdRes.optionOneDetail);
        TextView labelTwo = (TextView) root.findViewById(IdRes.optionTwoLabel);
        TextView detailTwo = (TextView) root.findViewById(IdRes.optionTwoDetail);
        TextView labelThree = (TextView) root.findViewById(IdRes.optionThreeLabel);
        TextView detailThree = (TextView) root.findViewById(IdRes.optionThreeDetail);
        labelOne.setText(Settings.getFirstLanguageCode(getContext()));
        detailOne.setText(Settings.getSecondLanguageCode(getContext()));
        labelTwo.setText(Settings.getFirstLanguageCode(getContext()));
        detailTwo.setText(Settings.getSecondLanguageCode(getContext()));
        labelThree.setText(Settings.getFirstLanguageCode(getContext()));
        detailThree.setText(Settings.getSecondLanguageCode(getContext()));
        int value = Settings.getPrimaryLanguage(getContext());
        checkOne.setChecked(value == 0);
        checkTwo.setChecked(value == 1);
        checkThree.setChecked(value == 2);
        rowOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkOne.setChecked(true);
                checkTwo.setChecked(false);
                checkThree.setChecked(false);
                // Example: if the setting was 2 and row one is picked, 0 is saved and the search
                // reruns; picking the row already checked just closes the popup.
                int oldValue = Settings.getPrimaryLanguage(getContext());
                Settings.savePrimaryLanguage(getContext(), 0);
                //simulate lang change
                if (oldValue != 0) {
                    refreshSearchText();
                }
                updateMenuIcon();
                popup.dismiss();
            }
        });
        rowTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOne.setChecked(false);
                checkTwo.setChecked(true);
                checkThree.setChecked(false);
                int oldValue = Settings.getPrimaryLanguage(getContext());
                Settings.savePrimaryLanguage(getContext(), 1);
                //simulate lang change
                if (oldValue != 1) {
                    refreshSearchText();
                }
                updateMenuIcon();
                popup.dismiss();
            }
        });
        rowThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOne.setChecked(false);
                checkTwo.setChecked(false);
                checkThree.setChecked(true);
                int oldValue = Settings.getPrimaryLanguage(getContext());
                Settings.savePrimaryLanguage(getContext(), 2);
                //simulate lang change
                if (oldValue != 2) {
                    refreshSearchText();
                }
                updateMenuIcon();
                popup.dismiss();
            }
        });
        popup.setFocusable(true);
        popup.setBackgroundDrawable(getResources().getDrawable(Helper.resolveAttribute(getContext(), ColorRes.popupBackground)));
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(root);
        return popup;
    }

    private void onListTouched() {
        host.hideKeyboard();
    }

    private void onPasteLongPressed() {
        clearClipboard();
    }

    /**
     * Selection-mode menu. Edit is always hidden, and TTS, mark, bookmark and export are hidden by
     * their Settings checks. Creating and destroying the mode set and clear the host's dirty flag
     * and refresh it. Destroying also clears the selection and the actionMode field, so the next
     * long press starts a new mode.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(MenuIds.actionModeMenu, menu);
            menu.findItem(IdRes.editMenu).setVisible(false);
            if (!Settings.isTtsSupported(getActivity())) {
                menu.findItem(IdRes.ttsMenu).setVisible(false);
            }
            if (!Settings.isFeatureEnabled(getContext(), 3)) {
                menu.findItem(IdRes.markMenu).setVisible(false);
            }
            if (!Settings.isFeatureEnabled(getContext(), 5)) {
                menu.findItem(IdRes.bookmarkMenu).setVisible(false);
            }
            if (!Settings.isExportSupported(getActivity())) {
                menu.findItem(IdRes.exportMenu).setVisible(false);
            }
            host.setDirty(true);
            host.onRefresh();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returns false: the menu is not changed after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int itemId = item.getItemId();
            if (itemId == IdRes.bookmarkMenu) {
                addToBookmarks();
            } else if (itemId == IdRes.markMenu) {
                markSelectedItems();
            } else if (itemId == IdRes.ttsMenu) {
                showTtsDialog();
            } else if (itemId == IdRes.exportMenu) {
                exportSelected();
            }
            // Returns true for every item, so the framework treats all clicks as handled,
            // including ids not matched above.
            return true;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            host.setDirty(false);
            host.onRefresh();
            adapter.clearSelection();
            if (actionMode != null) {
                actionMode = null;
            }
        }
    }

}
