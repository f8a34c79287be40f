package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.backup.Entry;
import app.res.IdRes;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;

import static org.junit.Assert.assertEquals;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The rows of a page's list: each row's text views, joined. */
    private static List<View> rows(RecyclerView list) {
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
        Entry note = new Entry();
        note.setItemId(5);
        note.setNote("a thing to read");
        database.addNote(note);
        activity.selectTab(8);
        idle();
        RecyclerView list = activity.findPage(8).getView().findViewById(com.bravolor.mainmodel.R.id.dict_list_recycler_view);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("book", text(rows.get(0), IdRes.entryTitle));
        assertEquals("a thing to read", text(rows.get(0), IdRes.entryContent));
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
        activity.onSectionChanged(4, word);
        RecyclerView list = activity.findPage(3).getView().findViewById(IdRes.favoriteList);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("book", text(rows.get(0), app.res.AppResources.IdRes.titleText));
        rows.get(0).findViewById(app.res.AppResources.IdRes.deleteButton).performClick();
        confirm();
        assertTrue(database.getFavoriteIds(-1, 2).isEmpty());
        assertEquals(0, rows(list).size());
    }
}
