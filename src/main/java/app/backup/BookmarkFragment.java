/*
 * Base class for the bookmark area's tab fragments. It gives empty event hooks that subclasses
 * override as needed, plus shared toolbar and options-menu behaviour. onCreate binds host to the
 * owning activity, which later steps use to set the title and report menu actions. The menu's
 * default-page item is checked when the saved default start page equals this tab's id; choosing it
 * saves this tab as the default and notifies host.
 */
package app.backup;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.alarm.TabVisibilityDialog;
import app.res.IdRes;
import app.res.MenuIds;
import com.bravolor.mainmodel.helper.Settings;
import app.store.AppStore;

public abstract class BookmarkFragment extends Fragment
{
    /**
     * Set in onCreate and null before then; refreshToolbar checks it, but the menu handlers assume
     * it is already set.
     */
    public BasePage host;
    /**
     * Found in onCreateOptionsMenu; stays null if the inflated menu has no default-page item,
     * which turns off that branch of onOptionsItemSelected.
     */
    private MenuItem checkedMenuItem;
    /**
     * Read and written only through isActive and setActive; nothing in this class changes it by
     * itself.
     */
    private boolean active = false;

    /**
     * These hooks do nothing by default, so a subclass overrides only the events it handles.
     */
    public void openCategory(int tab, CategoryIcons category) {
    }

    public void onBookmarkListUpdated(int tab, HistoryItem list) {
    }

    public void onAllItemsRemoved() {
    }

    public void onBookmarkListAdded(int tab, HistoryItem list) {
    }

    public void onBookmarkListWordAdded(int tab, DictionaryGroup group) {
    }

    public void onFavoriteAdded(int tab, DictionaryItem item) {
    }

    public void onWordViewed(int tab, BookmarkItem item) {
    }

    public void onPositionSelected(int position) {
    }

    public void onBookmarkListDeleted(int tab, int listId) {
    }

    public void onCountChanged2(int last) {
    }

    public void onFavoritesCleared(int tab) {

    }

    public void onTabSelected(int id) {

    }

    public void onNotesCleared(int tab) {

    }

    public void onRefresh() {

    }

    public void onNoteAdded(int tab, Entry note) {

    }

    public void onNoteDeleted(int tab, Entry note) {

    }

    public void onNoteUpdated(int tab, Entry note) {

    }
    
    public void hideKeyboard() {

    }
    public void onBookmarkListCleared(int tab, int listId) {

    }



    public void onWordDeleted(int tab, int wordId) {
    }

    public void onAppsLoaded(int count, AppStore.ItemChangeListener listener) {
    }

    public void onBookmarkListWordRemoved(int tab, int listId, int wordId) {
    }

    public void onFavoriteRemoved(int tab, int wordId) {
    }

    public void onWordEditAdded(int tab, DictionaryItem item) {
    }

    public void onWordEditRemoved(int tab, DictionaryItem item) {
    }

    public void onWordEditUpdated(int tab, DictionaryItem item) {
    }

    public void onListCleared() {
    }

    /**
     * Each subclass's tab id; compared with the saved default start page and with the id given to
     * uncheckStaleMenuItem.
     */
    public abstract int getTabId();

    /**
     * Returns null by default, which makes refreshToolbar do nothing until a subclass supplies a
     * title.
     */
    public String getTitle() {
        return null;
    }

    public boolean shouldShowOptions() {
        return true;
    }

    public void refreshToolbar() {
        if (host != null && host.getSupportActionBar() != null && getTitle() != null) {
            host.getSupportActionBar().setDisplayShowCustomEnabled(false);
            host.getSupportActionBar().setDisplayShowTitleEnabled(true);
            host.setTitle(getTitle());
        }
    }

    /**
     * When a different tab id is selected, clears this fragment's default-page check; does nothing
     * if the menu was never built.
     */
    public void uncheckStaleMenuItem(int id) {
        if (getTabId() != id) {
            if (checkedMenuItem != null) {
                checkedMenuItem.setChecked(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the activity is not a BasePage.
        host = (BasePage) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.tab_options, menu);
        checkedMenuItem = menu.findItem(IdRes.default_page);
        if (checkedMenuItem != null) {
            // If the saved default start page is 2 and getTabId returns 2, the item shows checked;
            // any other tab id leaves it unchecked.
            checkedMenuItem.setChecked(Settings.getDefaultStartPage(getContext()) == getTabId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (checkedMenuItem != null && item.getItemId() == checkedMenuItem.getItemId()) {
            checkedMenuItem.setChecked(true);

            // Persists the choice first, then tells host which tab is now the default.
            Settings.saveDefaultStartPage(getContext(), getTabId());
            host.onDefaultStartPageChanged(getTabId());
        } else if (item.getItemId() == IdRes.tab_visibility) {
            TabVisibilityDialog dialog = new TabVisibilityDialog();
            dialog.setDismissListener(new TabVisibilityDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    // Closing the visibility dialog makes host run onExit.
                    host.onExit();
                }
            });
            try {
              // The dialog is shown only while the fragment has an activity.
              if(getActivity()!=null) {
                  dialog.show(getActivity().getSupportFragmentManager(), "tab_visibility_fragment_manager");
              }
            } catch(Exception e) {

            }
        }

        // Returns the superclass result even when one of the branches above handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("devlog", "devlogbookmark: onStart: isVisible:" + isVisible());
        // Runs on every resume, so the title is set again each time the fragment comes back.
        refreshToolbar();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
