/*
 * Tests the word page (the fragment tagged "description") on the main screen: opening a word, its
 * toolbar actions, notes, edits, history and deleting a user word. Background AsyncTask work runs
 * at once on the calling thread. Each check first idles the main looper through page(), so the
 * results posted back are applied. Toolbar actions go through tap, which finds the toolbar item by
 * id and clicks it on the page.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.HistoryDialog;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.backup.MenuItem2;
import app.backup.MenuItems;
import app.res.AppResources;
import app.res.IdRes;

@RunWith(RobolectricTestRunner.class)
public class DescriptionFragmentTest {
    private MainActivity activity;
    private DictionaryDatabase db;

    @Before
    public void setUp() throws InterruptedException {
        db = TestDatabase.open(RuntimeEnvironment.getApplication());
        // Runs each AsyncTask's background work inline, so only main-looper posts remain to be
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItems.reload(activity);
    }

    private int id(String title) {
        // Looks up the stored word by title and returns its id.
        return db.getItemByTitle(title, false, false).id;
    }

    /** The word page, once the main thread has run what is posted to it (the background work runs at once). */
    private DescriptionFragment page() {
        ShadowLooper.idleMainLooper();
        // Returns null once the fragment has been removed; aDeletedUserWordClosesItsPage relies on
        // this.
        return (DescriptionFragment) activity.getSupportFragmentManager().findFragmentByTag("description");
    }

    /** A toolbar tap; the first tap of an item with a tooltip only shows the tooltip. */
    private DescriptionFragment tap(int itemId) {
        DescriptionFragment page = page();
        // Finds the item by equality with a new MenuItem2 of the same id. An id that is not in the
        // toolbar gives index -1, and get then throws.
        MenuItem2 item = page.menuItems.get(page.menuItems.indexOf(new MenuItem2(itemId)));
        if (item.isHighlighted() && !item.isSupported(activity)) page.onItemClick(item, page.toolbarList);
        page.onItemClick(item, page.toolbarList);
        return page();
    }

    @Test
    public void opensAWordWithItsDescription() {
        // Opens the word as the list does when a row is chosen. The page then shows its title and
        // a description that contains "Apfel".
        activity.onScroll(id("apple"), 1);
        DescriptionFragment page = page();
        assertEquals("apple", page.headerText.getText().toString());
        assertTrue(page.contentText.getText().toString().contains("Apfel"));
        // a link to another word opens it
        page.onLinkClicked("Apfel");
        assertEquals("Apfel", page().entry.name);
    }

    @Test
    public void favouriteFromTheToolbarShowsOnTheSearchList() {
        int apple = id("apple");
        // The search page shows "apple" in its list, so the later check can find the same item
        // there.
        PageSearchFragment search = (PageSearchFragment) activity.findPage(1);
        search.searchView.setText("apple");
        activity.onScroll(apple, 1);
        // the toolbar manager cancelled leaves the toolbar as it was
        int shown = page().toolbarList.getAdapter().getItemCount();
        // Id 15 with no list view opens the toolbar manager dialog, which is then cancelled.
        page().onItemClick(new MenuItem2(15), null);
        ShadowLooper.idleMainLooper();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("description_toolbar_manager"))
                .getDialog().findViewById(IdRes.cancelButton).performClick();
        assertEquals(shown, page().toolbarList.getAdapter().getItemCount());
        tap(1);
        // After tap(1) both the search page's copy of apple and the stored row have iconRes 1, so
        // the open search list is updated in place.
        assertEquals(1, search.items.get(search.items.indexOf(db.getItem(apple, false, false))).iconRes);
        assertEquals(1, db.getItem(apple, false, false).iconRes);
    }

    private void writeNote(String text) {
        tap(3);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("note_manager");
        ((EditText) dialog.getDialog().findViewById(AppResources.IdRes.noteInput)).setText(text);
        dialog.getDialog().findViewById(AppResources.IdRes.saveButton).performClick();
    }

    @Test
    public void noteIsSavedAndShown() {
        int apple = id("apple");
        // The Notes page is opened first, so it is already showing when the note is saved.
        activity.selectTab(8);
        activity.onScroll(apple, 1);
        // A note of only spaces stores nothing, so getNote stays null.
        writeNote("   ");
        assertEquals(null, db.getNote(apple));
        writeNote("red or green");
        assertEquals("red or green", db.getNote(apple).getNote());
        assertEquals("red or green", page().firstLangText.getText().toString());
        // the open Notes page gets the new note with its date
        assertTrue(((EntryListFragment) activity.findPage(8)).entries.get(0).getCreatedDate() > 0);
    }

    @Test
    public void nextAndRandomMoveToAnotherWord() {
        int apple = id("apple");
        activity.onScroll(apple, 1);
        // From apple, tap(8) must land on "beach", and tap(6) on any word except "beach".
        assertEquals(id("beach"), tap(8).entry.id);
        assertNotEquals(id("beach"), tap(6).entry.id);
    }

    private Dialog editDialog() {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("show_edit_manager")).getDialog();
    }

    @Test
    public void editIsSavedShownAndRestored() {
        int apple = id("apple");
        activity.onScroll(apple, 1);
        tap(10);
        ((EditText) editDialog().findViewById(IdRes.contentInput)).setText("a round fruit");
        editDialog().findViewById(IdRes.okButton).performClick();
        // Trimmed because the shown content may have whitespace around the saved text.
        assertEquals("a round fruit", page().contentText.getText().toString().trim());
        tap(10);
        // Restore asks for confirmation. After the positive button the original text with "Apfel"
        // is back.
        editDialog().findViewById(IdRes.restoreButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(page().contentText.getText().toString().contains("Apfel"));
    }

    @Test
    public void lookUpsListTheOpeningsOfAWord() {
        int apple = id("apple");
        // the search page's switch turns on keeping the history
        ((PageSearchFragment) activity.findPage(1)).toggleSwitch.performClick();
        activity.onScroll(apple, 1);
        activity.onScroll(id("beach"), 1);
        activity.onScroll(apple, 1);
        tap(14);
        HistoryDialog dialog = (HistoryDialog) activity.getSupportFragmentManager().findFragmentByTag("history_manager");
        RecyclerView list = dialog.getDialog().findViewById(IdRes.historyList);
        // Apple was opened twice and beach once. The history dialog for apple lists 2 rows, one
        // for each opening of that word.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aDeletedUserWordClosesItsPage() {
        shadowOf(activity).clickMenuItem(IdRes.addWordItem);
        ShadowLooper.idleMainLooper();
        Dialog add = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog")).getDialog();
        ((EditText) add.findViewById(IdRes.titleInput)).setText("zebrafish");
        ((EditText) add.findViewById(IdRes.contentInput)).setText("a small fish");
        // Saving the new word opens its page, so the header entry is "zebrafish".
        add.findViewById(IdRes.okButton).performClick();
        assertEquals("zebrafish", page().entry.name);
        tap(10);
        editDialog().findViewById(IdRes.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the open user word removes the description fragment, so page() finds nothing.
        assertNull(page());
    }
}
