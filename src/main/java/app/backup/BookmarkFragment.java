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
    public BasePage host;
    private MenuItem checkedMenuItem;
    private boolean active = false;

    public void onSectionAdded(int position, CategoryIcons section) {
    }

    public void onCategoryChanged(int position, HistoryItem category) {
    }

    public void onAllItemsRemoved() {
    }

    public void onCategoryAdded(int position, HistoryItem category) {
    }

    public void onSortChanged(int position, DictionaryGroup group) {
    }

    public void onItemMoved(int position, DictionaryItem group) {
    }

    public void onBookmarkChanged(int id, BookmarkItem item) {
    }

    public void onPositionSelected(int position) {
    }

    public void onRangeChanged(int position, int last) {
    }

    public void onCountChanged2(int last) {
    }

    public void onPageSelected(int id) {

    }

    public void onTabSelected(int id) {

    }

    public void onTabVisibilityChanged(int id) {

    }

    public void onRefresh() {

    }

    public void onFolderAdded(int id, Entry item) {

    }

    public void onFolderUpdated(int id, Entry item) {

    }

    public void onFolderRemoved(int id, Entry item) {

    }
    
    public void onReloadRequested() {

    }
    public void onSelectionRangeChanged(int position, int last) {

    }



    public void onPageScrolled(int index, int value) {
    }

    public void onEntryChanged(int position, AppStore.ItemChangeListener listener) {
    }

    public void onItemsLoaded(int newIndex, int oldIndex, int count) {
    }

    public void onItemsChanged(int i, int position) {
    }

    public void onItemAdded(int position, DictionaryItem item) {
    }

    public void onItemUpdated(int position, DictionaryItem item) {
    }

    public void onItemRemoved(int position, DictionaryItem lItem) {
    }

    public void onListCleared() {
    }

    public abstract int getTabId();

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
        host = (BasePage) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.tab_options, menu);
        checkedMenuItem = menu.findItem(IdRes.default_page);
        if (checkedMenuItem != null) {
            checkedMenuItem.setChecked(Settings.getDefaultStartPage(getContext()) == getTabId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (checkedMenuItem != null && item.getItemId() == checkedMenuItem.getItemId()) {
            checkedMenuItem.setChecked(true);

            Settings.saveDefaultStartPage(getContext(), getTabId());
            host.onTabChanged(getTabId());
        } else if (item.getItemId() == IdRes.tab_visibility) {
            TabVisibilityDialog dialog = new TabVisibilityDialog();
            dialog.setDismissListener(new TabVisibilityDialog.DismissListener() {
                @Override
                public void onDismissed() {
                    host.onExit();
                }
            });
            try {
              if(getActivity()!=null) {
                  dialog.show(getActivity().getSupportFragmentManager(), "tab_visibility_fragment_manager");
              }
            } catch(Exception e) {

            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("devlog", "devlogbookmark: onStart: isVisible:" + isVisible());
        refreshToolbar();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
