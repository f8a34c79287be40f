/*
 * Groups a header item, its entry items and a HistoryItem of statistics. Equality and hashing use
 * only the int id.
 */
package app.backup;

import java.util.ArrayList;
import java.util.List;

public class DictionaryGroup{
    public DictionaryItem header;
    public List<DictionaryItem> entries;
    public HistoryItem stats;

    public DictionaryGroup(){
        header=new DictionaryItem();
        entries=new ArrayList<DictionaryItem>();
        stats = new HistoryItem();
    }

    @Override
    public int hashCode() {
        // The hash is the id itself, so changing id while the group is in a hash-based collection
        // stops it from being found.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DictionaryGroup other = (DictionaryGroup) obj;
        // Two groups are equal when their ids match, whatever their header or entries hold.
        return this.id == other.id;
    }

    public int id;
}
