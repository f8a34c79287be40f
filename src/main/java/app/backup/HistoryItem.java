/*
 * Holds one history entry's display data and timestamps in seconds. Equality and hashing use only
 * id.
 */
package app.backup;

public class HistoryItem{
    public int id;
    public int kind;
    public String label;
    public String title;
    public int updatedAt;
    public int count;
    public int color;
    public int createdAt;

    public HistoryItem()
    {
        // New items get kind 2; the float constructor leaves kind at 0.
        this.kind = 2;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only id feeds the hash: id 5 gives 31 * 1 + 5 = 36.
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HistoryItem other = (HistoryItem) obj;
        return this.id == other.id;
    }

    /**
     * Sets only id, dropping the fraction: 7.9f gives 7. Because equals compares ids, this object
     * matches any item with the same id.
     */
    public HistoryItem(float d) {
        this.id=(int)d;
    }
}
