/*
 * Bookmark entry that adds a visit count, a creation time in seconds and a rank to a dictionary
 * item; two bookmarks count as equal when their ids match.
 */
package app.backup;

public class BookmarkItem extends DictionaryItem
{
    public int visitCount = 1;
    public int createdSeconds;
    public int rank;

    public BookmarkItem(int id) {
        this.id = id;
        order = typeIdiom;
        visitCount = 1;
    }

    public BookmarkItem() {
        order = typeIdiom;
        visitCount = 1;
    }

    /**
     * Copies only the shared dictionary fields; visitCount, createdSeconds, rank and order keep
     * their current values.
     */
    public void copyFrom(DictionaryItem lItem) {
        this.id = lItem.id;
        this.name = lItem.name;
        this.starred = lItem.starred;
        this.pinned = lItem.pinned;
        this.hiddenFlag = lItem.hiddenFlag;
        this.category = lItem.category;
        this.level = lItem.level;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 5 the hash is 31 * 1 + 5 = 36; only id counts, which matches equals.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a plain DictionaryItem with the same id is never equal
        // to a BookmarkItem.
        if (getClass() != obj.getClass())
            return false;
        BookmarkItem other = (BookmarkItem) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
