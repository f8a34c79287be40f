/*
 * Gives an activity a set of callbacks for list, word, favorite, note and entry events, each
 * taking the tab it concerns except onItemSelected. Every method has an empty body, so a subclass
 * overrides only the events it handles and the rest do nothing.
 */
package app.backup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseItemListener extends AppCompatActivity {

    public void onBookmarkListAdded(int tab, HistoryItem list) {
    }

    public void onBookmarkListWordAdded(int tab, DictionaryGroup group) {
    }

    public void onFavoriteAdded(int tab, DictionaryItem item) {
    }

    public void onWordViewed(int tab, BookmarkItem item) {
    }

    public void onBookmarkListDeleted(int tab, int listId) {
    }

    public void onItemSelected(int position) {
    }

    public void onFavoritesCleared(int tab) {
    }

    public void onBookmarkListWordRemoved(int tab, int listId, int wordId) {
    }

    public void onWordDeleted(int tab, int wordId) {
    }

    public void onBookmarkListCleared(int tab, int listId) {
    }

    public void onWordEditUpdated(int tab, DictionaryItem item) {
    }

    public void onWordEditRemoved(int tab, DictionaryItem item) {
    }

    public void onWordEditAdded(int tab, DictionaryItem item) {
    }

    public void onEntryRemoved(int tab, Entry entry) {
    }

    public void onEntryChanged(int tab, Entry entry) {
    }

    public void onEntryAdded(int tab, Entry entry) {
    }

    /**
     * Receives a count rather than an item, unlike the other removal callbacks.
     */
    public void onNotesCleared(int tab, int count) {
    }

    public void onBookmarkListUpdated(int tab, HistoryItem list) {
    }
}
