package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.alarm.WordFilterDialog.ActionType;
import app.backup.DictionaryItem;
import app.backup.Entry;
import app.backup.HistoryItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private DictionaryDatabase db;

    private DictionaryDatabase open() throws InterruptedException {
        events.clear();
        return TestDatabase.open(context, events);
    }

    @Before
    public void setUp() throws InterruptedException {
        db = open();
    }

    private int id(String title) {
        return db.getItemByTitle(title, false, false).id;
    }

    @Test
    public void firstStartCopiesTheAsset() {
        assertEquals("started " + context.getString(app.res.StringIds.databaseSize), events.get(0));
        assertTrue(events.contains("progress 100"));
        assertTrue(events.contains("finished"));
        assertTrue(context.getDatabasePath("dictionary66").exists());
        assertEquals(104, db.getFirstInt());
        // bodies are stored compressed and encoded
        String text = db.getItemsByIds(new int[]{id("house")}, true, false).get(0).pronunciation;
        assertTrue(text, text.contains("Haus"));
    }

    @Test
    public void searchesByPrefixAndNormalisedKey() {
        List<DictionaryItem> found = db.getItemsPage("hou", 0, null, false);
        assertEquals(1, found.size());
        assertEquals("house", found.get(0).name);
        // upper case and a mapped letter (ä -> a) find the same words
        assertEquals("Apfel", db.getItemsPage("ÄPF", 0, null, false).get(0).name);
        assertEquals(Integer.valueOf(id("Haus")), db.findItemIdByText("HAUS", 1));
        assertNull(db.findItemIdByText("haus", 0));
    }

    @Test
    public void togglesAFavourite() {
        int house = id("house");
        assertEquals(DictionaryDatabase.ADDED, db.toggleFavorite(house, false));
        assertEquals(1, db.getItemCount());
        assertEquals(1, db.getItem(house, false, false).iconRes);
        assertEquals(DictionaryDatabase.REMOVED, db.toggleFavorite(house, false));
        assertEquals(0, db.getItemCount());
        assertEquals(0, db.getItem(house, false, false).iconRes);
    }

    private int addList(String title, String... words) {
        HistoryItem list = new HistoryItem();
        list.title = title;
        list.color = 0xFF3F51B5;
        int listId = (int) db.addBookmark(list);
        for (String word : words) db.addItemToBookmarkById(id(word), listId);
        return listId;
    }

    @Test
    public void keepsABookmarkListWithItems() {
        int listId = addList("Nature", "tree", "river");
        List<DictionaryItem> items = db.getBookmarkItems(listId);
        assertEquals(2, items.size());
        assertEquals("river", items.get(0).name);
        assertEquals(2, db.getAllBookmarks().get(0).count);
        assertEquals(1, db.getItemsPage("tree", 0, null, false).get(0).senses.size());
    }

    @Test
    public void savesANote() {
        Entry note = new Entry();
        note.setItemId(id("moon"));
        note.setNote("full tonight");
        assertTrue(db.addNote(note));
        assertEquals("full tonight", db.getNote(id("moon")).getNote());
        assertEquals(1, db.getNotes(0, 0).size());
        assertTrue(db.getItem(id("moon"), false, false).starred);
    }

    @Test
    public void historyFollowsItsPeriod() {
        int now = (int) (System.currentTimeMillis() / 1000);
        db.addHistoryAt(id("snow"), now - 3 * 86400);
        db.addHistory(id("rain"));
        assertEquals(2, db.getHistoryCount(0));
        assertEquals(1, db.getHistoryCount(now - 86400));
        assertEquals("rain", db.getHistory(0, 0).get(0).name);

        FilterManager.HistoryFilter lastDay = new FilterManager.HistoryFilter();
        lastDay.period = FilterManager.Period.DAY;
        FilterManager.setMode(FilterManager.FilterMode.MANUAL);
        FilterManager.addFilter(lastDay);
        assertEquals(id("rain"), FilterManager.search(context, id("snow"), ActionType.TYPE_RANDOM));
    }

    @Test
    public void movesThroughTheFilters() {
        int apple = id("apple");
        assertEquals(apple + 1, FilterManager.search(context, apple, ActionType.TYPE_NEXT));
        assertEquals(apple - 1, FilterManager.search(context, apple, ActionType.TYPE_PREVIOUS));

        db.toggleFavorite(id("tree"), false);
        db.toggleFavorite(apple, false);
        FilterManager.setMode(FilterManager.FilterMode.MANUAL);
        FilterManager.addFilter(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));
        assertEquals(id("tree"), FilterManager.search(context, apple, ActionType.TYPE_NEXT));
        assertEquals(id("tree"), FilterManager.search(context, apple, ActionType.TYPE_RANDOM));
    }

    @Test
    public void importRestoresTheExportedUserData() throws Exception {
        db.toggleFavorite(id("star"), false);
        Entry note = new Entry();
        note.setItemId(id("star"));
        note.setNote("bright");
        db.addNote(note);
        addList("Sky", "moon", "cloud");
        db.addHistory(id("cloud"));
        JSONObject exported = db.exportData(true);

        assertTrue(context.deleteDatabase("dictionary66"));
        db = open();
        assertEquals(0, db.getItemCount());
        assertTrue(db.importData(new JSONObject(exported.toString()), null));

        db = DictionaryDatabase.getInstance(context, null);
        assertEquals(DictionaryDatabase.ADDED, db.toggleFavorite(id("star"), true));
        assertEquals(1, db.getItemCount());
        assertEquals("bright", db.getNote(id("star")).getNote());
        assertEquals("Sky", db.getAllBookmarks().get(0).title);
        assertEquals(2, db.getBookmarkItems(db.getAllBookmarks().get(0).id).size());
        assertEquals(1, db.getHistoryCount(0));
        assertNotEquals(0, exported.getInt("version"));
    }
}
