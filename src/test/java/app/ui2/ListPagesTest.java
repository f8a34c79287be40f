package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.backup.Entry;
import app.res.IdRes;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.Settings;
import com.bravolor.mainmodel.helper.TestDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Favorites, Notes and Bookmark-list pages, their dialogs and the list speaker. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    private DictionaryDatabase database;
    private MainActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        database = TestDatabase.open(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        TestDatabase.resetStatics();
    }

    private static void idle() {
        // Moves the main looper's clock 2 s ahead and runs every task due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The rows of a page's list: each row's text views, joined. */
    private static List<View> rows(RecyclerView list) {
        // A RecyclerView creates row children only on a layout pass. The fixed 320 by 2000 box
        // lays out as many rows as fit in that height, which is all of them for these short lists.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aSavedNoteShowsOnNotesAndIsDeleted() {
        activity.selectTab(8);
        idle();
        // saved on the word page, which tells the pages
        Entry note = new Entry();
        note.setItemId(5);
        note.setNote("a thing to read");
        database.addNote(note);
        // The note carries its word, item 5 "book", so the Notes row can show the word's title.
        note.info = database.getItem(5, false, false);
        activity.onEntryAdded(4, note);
        RecyclerView list = activity.findPage(8).getView().findViewById(com.bravolor.mainmodel.R.id.dict_list_recycler_view);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("book", text(rows.get(0), IdRes.entryTitle));
        assertEquals("a thing to read", text(rows.get(0), IdRes.entryContent));
        // Clicking the row opens the word, so openedItemId becomes 5.
        rows.get(0).performClick();
        assertEquals(5, activity.openedItemId);
        // Tapping the entry container asks for deletion. After confirm the note is gone and the
        // list is empty.
        rows.get(0).findViewById(IdRes.entryContainer).performClick();
        confirm();
        assertNull(database.getNote(5));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void aFavouriteAddedOnTheWordPageShowsOnFavoritesAndIsRemoved() {
        activity.selectTab(3);
        idle();
        database.toggleFavorite(5, false);
        app.backup.DictionaryItem word = database.getItem(5, false, false);
        activity.onFavoriteAdded(4, word);
        RecyclerView list = activity.findPage(3).getView().findViewById(IdRes.favoriteList);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("book", text(rows.get(0), app.res.AppResources.IdRes.titleText));
        rows.get(0).findViewById(app.res.AppResources.IdRes.deleteButton).performClick();
        confirm();
        // With the favorite deleted and confirmed, the favorite id query returns nothing.
        assertTrue(database.getFavoriteIds(-1, 2).isEmpty());
        assertEquals(0, rows(list).size());
    }

    /** Types a name into the list dialog (LabelEditDialog) and presses its button. */
    private static AlertDialog nameList(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdRes.labelNameInput)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog is returned so that callers can check that it stayed open.
        return dialog;
    }

    /** Opens the add-to-list dialog (BookmarkDialog) for the words. */
    private AlertDialog openAddToList(int[] ids, app.alarm.BookmarkDialog.AddMode mode) {
        app.alarm.BookmarkDialog.newInstance(ids, mode).show(activity.getSupportFragmentManager(), "bookmark_dialog");
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Toggles the add-to-list dialog's first list and presses OK. */
    private void tickFirstList(int[] ids, app.alarm.BookmarkDialog.AddMode mode) {
        AlertDialog add = openAddToList(ids, mode);
        // Toggles row 0. A word already in the first list is taken out, which is why the second
        // call in aListIsMadeFilledRenamedAndDeleted lowers the count.
        shadowOf(add.getListView()).performItemClick(0);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aListMadeInTheAddToListDialogShowsOnTheOpenBookmarksPage() {
        activity.selectTab(5);
        idle();
        // The neutral button opens a naming dialog whose custom view holds the EditText as its
        // first child.
        openAddToList(new int[]{1}, app.alarm.BookmarkDialog.AddMode.ADD_ITEM).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Plants");
        confirm();
        // The Bookmarks page, open in the background, gets the new list at index 0 without being
        // reopened.
        assertEquals("Plants", ((BookmarkFragment) activity.findPage(5)).bookmarks.get(0).title);
    }

    @Test
    public void aListIsMadeFilledRenamedAndDeleted() {
        activity.selectTab(5);
        idle();
        // On this page the action_refresh item opens the naming dialog that creates a list.
        shadowOf(activity).clickMenuItem(IdRes.action_refresh);
        idle();
        nameList("Animals");
        assertEquals("Animals", database.getAllBookmarks().get(0).title);
        int listId = database.getAllBookmarks().get(0).id;
        // two words into the list through the add-to-list dialog
        tickFirstList(new int[]{1, 4}, app.alarm.BookmarkDialog.AddMode.ADD_ITEMS);
        BookmarkFragment page = (BookmarkFragment) activity.findPage(5);
        // Selects position 1 of the page's list spinner, so the list shows the words in the new
        // list.
        page.spinner.setSelection(1);
        idle();
        List<String> words = new ArrayList<>();
        for (View row : rows(page.itemList)) words.add(text(row, app.res.AppResources.IdRes.wordTitle));
        // The TreeSet sorts the titles and drops duplicates, so row order does not matter.
        assertEquals(List.of("animal", "bird"), new ArrayList<>(new java.util.TreeSet<>(words)));
        // one word's list unticked: the page counts one word
        tickFirstList(new int[]{1}, app.alarm.BookmarkDialog.AddMode.ADD_ITEM);
        assertEquals(1, page.bookmarks.get(0).count);
        // This menu item opens the naming dialog for the current list, and the name typed there
        // replaces its title.
        shadowOf(activity).clickMenuItem(IdRes.menu_remove_bookmark);
        idle();
        nameList("Beasts");
        assertEquals("Beasts", database.getAllBookmarks().get(0).title);
        // This menu item asks for confirmation. After confirm the list and its word links are both
        // gone.
        shadowOf(activity).clickMenuItem(IdRes.menu_quiz_item);
        idle();
        confirm();
        assertTrue(database.getAllBookmarks().isEmpty());
        assertTrue(database.getBookmarkItems(listId).isEmpty());
    }

    @Test
    public void anEmptyListNameIsRefused() {
        activity.selectTab(5);
        idle();
        shadowOf(activity).clickMenuItem(IdRes.action_refresh);
        idle();
        AlertDialog dialog = nameList("");
        // A blank name keeps the dialog showing with an error on the input, and no list is stored.
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(IdRes.labelNameInput)).getError());
        assertTrue(database.getAllBookmarks().isEmpty());
        // A name of only spaces also stores no list.
        nameList("   ");
        assertTrue(database.getAllBookmarks().isEmpty());
    }

    @Test
    public void theSpeakerWalksAListInOrder() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB"));
        TtsDialogFragment.newInstance(new int[]{4, 1}).show(activity.getSupportFragmentManager(), "tts_dialog");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One press moves the saved speed to HIGH.
        dialog.findViewById(IdRes.speedButton).performClick();
        assertEquals(TtsDialogFragment.Speed.HIGH, Settings.getTtsDialogSpeed(activity));
        dialog.findViewById(IdRes.playPauseButton).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test signals that the engine is ready, so the queued words start.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        // the engine reports each word done, so the next one follows until the list ends
        assertEquals(List.of("bird", "animal"), shadowOf(tts).getSpokenTextList());
        assertEquals(activity.getString(app.res.StringIds.playbackFinished), ShadowToast.getTextOfLatestToast());
    }
}
