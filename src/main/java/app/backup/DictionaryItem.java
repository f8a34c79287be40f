/*
 * Data holder for a dictionary entry, with its id, display fields, raw content bytes and grouping
 * and ordering numbers. decodeText turns rawData into text, decompressing it when Settings reports
 * compressor support and otherwise reading the bytes directly as a string. Equality and hashing
 * use only id, so two items with the same id match in sets and maps even when their other fields
 * differ.
 */
package app.backup;

import android.content.Context;

import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Settings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class DictionaryItem {

    public static byte typeUnknown = 0;
    public static byte typeWord = 1;
    public static byte typePhrase = 2;
    public static byte typeIdiom = 3;
    public int id, colorRes;
    public String name;
    public int iconRes;
    public boolean starred = false;

    public CategoryIcons category;

    public String pronunciation;

    public byte[] rawData;

    public int level;

    /**
     * rawData must be set before calling, since both branches read it.
     */
    public String decodeText(Context context) {
        String text = "";

        // If decompressor supported
        if (Settings.isCompressorSupported(context))
            try {
                text = Helper.decompress(rawData);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        else text = new String(rawData);

        return text;
    }

    public static String itemIdKey = "item_id";
    public String text;
    public List<HistoryItem> senses;
    public boolean pinned = false;
    public boolean hiddenFlag = false;
    public int order;
    public int priority = 0;
    public int flags;
    public int categoryId;

    public DictionaryItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof DictionaryItem))
            return false;

        DictionaryItem menuItem = (DictionaryItem) o;

        // Only id is compared, which keeps equals consistent with hashCode returning id.
        return this.id == menuItem.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public DictionaryItem(int id) {
        this.id = id;
    }

    public int groupId;
    public int bookmarkItemId;
    public int sortIndex;

    public DictionaryItem(int id, String name, int iconRes, int colorRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
    }
}
