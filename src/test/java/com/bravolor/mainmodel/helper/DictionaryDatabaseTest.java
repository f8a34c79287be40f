/*
 * Tests of DictionaryDatabase queries over the sample dictionary and of FilterManager, which picks
 * the next, previous or random word id. Each test opens a fresh database through
 * TestDatabase.open, which also resets FilterManager to AUTO mode with no filters. The tests that
 * switch to MANUAL mode and add filters depend on that reset. id() looks up a word's id by its
 * title.
 */
package com.bravolor.mainmodel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.alarm.WordFilterDialog.ActionType;
import app.backup.DictionaryItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DictionaryDatabase db;

    @Before
    public void setUp() throws InterruptedException {
        db = TestDatabase.open(context);
    }

    private int id(String title) {
        return db.getItemByTitle(title, false, false).id;
    }

    @Test
    public void searchesByPrefixAndNormalisedKey() {
        // "hou" matches only "house" among the sample words.
        List<DictionaryItem> found = db.getItemsPage("hou", 0, null, false);
        assertEquals(1, found.size());
        assertEquals("house", found.get(0).name);
        // upper case and a mapped letter (ä -> a) find the same words
        assertEquals("Apfel", db.getItemsPage("ÄPF", 0, null, false).get(0).name);
        // With 1 as the second argument, upper-case "HAUS" finds "Haus". With 0, lower-case "haus"
        // finds nothing.
        assertEquals(Integer.valueOf(id("Haus")), db.findItemIdByText("HAUS", 1));
        assertNull(db.findItemIdByText("haus", 0));
    }

    @Test
    public void historyFollowsItsPeriod() {
        // Seconds since the epoch, in the unit addHistoryAt takes. "snow" is dated three days
        // back.
        int now = (int) (System.currentTimeMillis() / 1000);
        db.addHistoryAt(id("snow"), now - 3 * 86400);
        db.addHistory(id("rain"));
        assertEquals(2, db.getHistoryCount(0));
        // Only entries newer than one day count, which leaves just "rain".
        assertEquals(1, db.getHistoryCount(now - 86400));
        // Newest first, so "rain", added last, leads.
        assertEquals("rain", db.getHistory(0, 0).get(0).name);

        FilterManager.HistoryFilter lastDay = new FilterManager.HistoryFilter();
        lastDay.period = FilterManager.Period.DAY;
        FilterManager.setMode(FilterManager.FilterMode.MANUAL);
        FilterManager.addFilter(lastDay);
        // A one-day history filter lets only "rain" through, so a random pick starting from "snow"
        // returns it.
        assertEquals(id("rain"), FilterManager.search(context, id("snow"), ActionType.TYPE_RANDOM));
    }

    @Test
    public void movesThroughTheFilters() {
        int apple = id("apple");
        // With no filters, next and previous step the id by one: apple + 1 and apple - 1.
        assertEquals(apple + 1, FilterManager.search(context, apple, ActionType.TYPE_NEXT));
        assertEquals(apple - 1, FilterManager.search(context, apple, ActionType.TYPE_PREVIOUS));

        db.toggleFavorite(id("tree"), false);
        db.toggleFavorite(apple, false);
        FilterManager.setMode(FilterManager.FilterMode.MANUAL);
        FilterManager.addFilter(new FilterManager.FilterItem(FilterManager.FilterType.FAVORITE));
        assertEquals(id("tree"), FilterManager.search(context, apple, ActionType.TYPE_NEXT));
        // From "apple", "tree" is the only other favourite, so both next and random return it.
        assertEquals(id("tree"), FilterManager.search(context, apple, ActionType.TYPE_RANDOM));
    }

    @Test
    public void historyNextFollowsTheListsOrder() {
        db.addHistory(id("snow"));
        db.addHistory(id("tree"));
        db.addHistory(id("rain"));
        // Order newest first: rain, tree, snow.
        assertEquals("rain", db.getHistory(0, 0).get(0).name); // newest first, as the History page lists them
        Settings.saveLastDescriptionSource(context, 2);
        // With the last description source set to 2, next from "tree" follows that history order
        // and gives "snow".
        assertEquals(id("snow"), FilterManager.search(context, id("tree"), ActionType.TYPE_NEXT));
    }

    @Test
    public void restoringABackupKeepsAnAddedWordsFavourite() throws Exception {
        DictionaryItem word = new DictionaryItem();
        word.name = "zebra";
        word.text = "a striped horse";
        // addItem assigns word.id, which the lines below use.
        db.addItem(word);
        db.toggleFavorite(word.id, false);
        JSONObject backup = db.exportData(true);

        // Importing the export back into the same database, with null as the second argument, must
        // keep the added word's favourite.
        db.importData(backup, null);
        assertTrue(db.getFavoriteIds(0, 0).contains(word.id));
    }

}
