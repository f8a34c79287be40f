/*
 * Holds one note record: its ids, text, status, created and updated times, and an optional linked
 * DictionaryItem. Equality and hash code use id alone. Two entries with the same id therefore
 * match in lists and sets, whatever their other fields hold.
 */
package app.backup;

public class Entry {
    private int id;
    private int itemId;

    private String note;
    /**
     * Both times start at -1 until set. EntryAdapter reads createdDate as seconds since the epoch.
     */
    private int status, updatedDate = -1;
    private int createdDate = -1;
    public DictionaryItem info;

    public int getStatusCode(){
        // Gives the linked item's level, or 0 when no item is linked.
        return this.info != null ? this.info.level : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Entry entry = (Entry) o;
        return id == entry.id;
    }

    @Override
    public String toString() {
        String result = "; id: " + id;
        result += "; i_id: " + itemId;
        result += "; note: " + note;
        result += "; c_date: " + createdDate;
        result += "; u_date: " + updatedDate;
        return result;
    }

    public int getCreatedDate() {
        return createdDate;
    }

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }

    public int getUpdatedDate() {
        return updatedDate;
    }

    public void setCreatedDate(int createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedDate(int updatedDate) {
        this.updatedDate = updatedDate;
    }
}
