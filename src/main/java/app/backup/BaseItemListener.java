package app.backup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseItemListener extends AppCompatActivity {

    public void onHeaderChanged(int groupPosition, HistoryItem header) {
    }

    public void onFooterChanged(int groupPosition, DictionaryGroup group) {
    }

    public void onSectionChanged(int sectionPosition, DictionaryItem item) {
    }

    public void onGroupChanged(int groupPosition, BookmarkItem item) {
    }

    public void onCountChanged(int position, int count) {
    }

    public void onItemSelected(int position) {
    }

    public void onItemDeselected(int position) {
    }

    public void onRangeChanged(int position, int start, int end) {
    }

    public void onPageChanged(int position, int pageCount) {
    }

    public void onItemMoved(int fromPosition, int toPosition) {
    }

    public void onItemChanged(int position, DictionaryItem item) {
    }

    public void onItemRemoved(int position, DictionaryItem item) {
    }

    public void onItemAdded(int position, DictionaryItem item) {
    }

    public void onEntryRemoved(int position, Entry entry) {
    }

    public void onEntryChanged(int position, Entry entry) {
    }

    public void onEntryAdded(int position, Entry entry) {
    }

    public void onCountUpdated(int position, int count) {
    }

    public void onHeaderRemoved(int groupPosition, HistoryItem header) {
    }
}
