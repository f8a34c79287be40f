/*
 * Drives the app under Robolectric from the splash activity to the main screen, then checks the
 * search page end to end: prefix search, the history shown for an empty query, clearing that
 * history from the settings screen, adding a word through the edit dialog, refusing an untitled
 * word, and keeping the history period chosen in the search settings dialog. `launch()` fills the
 * shared `controller` and `activity` fields, so it must run before any helper that reads the
 * search page. After each UI action, `idle()` lets posted and delayed main-looper work finish
 * before the next step reads the screen.
 */
package com.bravolor.mainmodel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.alarm.EditItemDialog;
import app.alarm.SearchSettingsDialog;
import app.res.StringIds;
import app.ui2.PageSearchFragment;
import com.bravolor.mainmodel.helper.TestDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work inline on the calling thread, so idling the main
        // looper is the only waiting the tests need.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Static state is reset after each test so one test's database or download flag does not
        // leak into the next.
        TestDatabase.resetStatics();
        DownloadFragment.done = false;
    }

    /** Starts the launcher activity and follows it to the main screen. */
    private MainActivity launch() {
        // `setup()` takes the splash through create, start and resume; the idle that follows lets
        // its posted work run until it starts the next activity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Passing the splash's intent gives the main activity whatever extras the splash put in
        // it.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task due within two seconds of the paused main looper's clock, so delayed
        // posts such as debounced searches also complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private PageSearchFragment searchPage() {
        // The cast fails with a ClassCastException if the current page is not the search page.
        return (PageSearchFragment) activity.getCurrentPage();
    }

    private void type(String text) {
        ((EditText) searchPage().getView().findViewById(app.res.IdRes.searchView)).setText(text);
        idle();
    }

    /** The words the list shows; a history row is marked with "*". */
    private List<String> rows() {
        RecyclerView list = searchPage().getView().findViewById(app.res.IdRes.resultsList);
        // A RecyclerView attaches child views only after measure and layout; without these two
        // calls the list reports no children. The 2000-pixel height bounds how many rows get
        // attached and so how many are returned.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(app.res.IdRes.name)).getText().toString();
            // Only history rows have a time view, so a history entry "book" comes back as "*book"
            // while a plain result stays "book".
            rows.add(row.findViewById(app.res.IdRes.time) != null ? "*" + name : name);
        }
        return rows;
    }

    private EditItemDialog openAddWord() {
        shadowOf(activity).clickMenuItem(app.res.IdRes.addWordItem);
        idle();
        // Returns null if no dialog was shown under the "edit_dialog" tag.
        return (EditItemDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
    }

    @Test
    public void launchCopiesTheDictionaryAndShowsTheSearchPage() {
        launch();
        // A non-empty database list proves at least one database file was written during launch.
        assertTrue(RuntimeEnvironment.getApplication().databaseList().length > 0);
        assertEquals(1, activity.currentTab);
        assertTrue(searchPage().isVisible());
    }

    @Test
    public void typingAPrefixListsTheMatchingWords() {
        launch();
        type("bo");
        List<String> rows = rows();
        assertTrue(rows.contains("book"));
        for (String row : rows) {
            // The row itself is the failure message, so a failing run names the word that broke
            // the prefix rule.
            assertTrue(row, row.toLowerCase().startsWith("bo"));
        }
    }

    @Test
    public void anEmptyQueryShowsTheHistoryOnceAWordWasOpened() {
        launch();
        ((SwitchCompat) searchPage().getView().findViewById(app.res.IdRes.toggleSwitch)).setChecked(true);
        type("bo");
        RecyclerView list = searchPage().getView().findViewById(app.res.IdRes.resultsList);
        // Lays the list out before the index lookup below, so the child views exist when the row
        // is clicked.
        rows();
        list.getChildAt(rows().indexOf("book")).performClick();
        // The click must record the opened word; 5 is the id this test expects for "book".
        assertEquals(5, activity.openedItemId);
        type("");
        // With the query empty, the list holds exactly the one opened word, marked as history.
        assertEquals(List.of("*book"), rows());
        // Settings' "clear history": back on the main screen the list is empty
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.settingsFragment.findPreference(settings.getString(StringIds.keyClearHistory)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pausing and resuming makes the main screen redraw after the change made in the settings
        // activity.
        controller.pause().resume();
        idle();
        assertEquals(List.of(), rows());
    }

    @Test
    public void anAddedWordIsFound() {
        launch();
        EditItemDialog dialog = openAddWord();
        Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(app.res.IdRes.titleInput)).setText("zebrafish");
        ((EditText) window.findViewById(app.res.IdRes.contentInput)).setText("a small fish");
        window.findViewById(app.res.IdRes.okButton).performClick();
        idle();
        assertFalse(window.isShowing());
        type("zebraf");
        assertEquals(List.of("zebrafish"), rows());
    }

    @Test
    public void anEmptyTitleIsRefused() {
        launch();
        EditItemDialog dialog = openAddWord();
        Dialog window = dialog.getDialog();
        ((EditText) window.findViewById(app.res.IdRes.contentInput)).setText("a word without a title");
        window.findViewById(app.res.IdRes.okButton).performClick();
        idle();
        // A refused save keeps the dialog open and marks the title field with an error.
        assertTrue(window.isShowing());
        assertNotNull(((EditText) window.findViewById(app.res.IdRes.titleInput)).getError());
        type("a word");
        // "a word" matches nothing, which shows the refused word was never stored.
        assertTrue(rows().isEmpty());
    }

    private SearchSettingsDialog openSearchSettings() {
        searchPage().getView().findViewById(app.res.IdRes.settingsButton).performClick();
        idle();
        return (SearchSettingsDialog) searchPage().getParentFragmentManager().findFragmentByTag("search_settings_dialog");
    }

    @Test
    public void searchSettingsKeepTheChosenHistoryPeriod() throws Exception {
        launch();
        SearchSettingsDialog dialog = openSearchSettings();
        dialog.getDialog().findViewById(app.res.IdRes.historyButton).performClick();
        // The popup menu is kept in a private field, so the test reads it by reflection and picks
        // an item directly.
        Field menu = SearchSettingsDialog.class.getDeclaredField("historyMenu");
        menu.setAccessible(true);
        ((PopupMenu) menu.get(dialog)).getMenu().performIdentifierAction(app.res.IdRes.historyWeek, 0);
        dialog.getDialog().findViewById(app.res.IdRes.saveButton).performClick();
        idle();
        // Reopening the dialog reads the saved value back, so a matching label proves the choice
        // persisted.
        TextView history = openSearchSettings().getDialog().findViewById(app.res.IdRes.historyText);
        assertEquals(activity.getString(StringIds.lastWeek), history.getText().toString());
    }
}
