/*
 * Robolectric tests of the word-guessing page: winning in two tries, the rewarded-ad offer after
 * losing, letter colouring, refusal of a short word, and restoring a saved game. setUp starts a
 * bare Host activity, opens the sample database and builds a WordleDataSource on it, whose game
 * for each day gives the words the tests guess. The helpers play through the on-screen keyboard by
 * key label and read each board cell's text and background resource. idle() moves the main looper
 * five seconds forward so that delayed work posted by the page runs.
 */
package com.bravolor.mainmodel.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.backup.BasePage;
import app.backup.CategoryIcons;
import app.keyboard.TimeUtils;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.bravolor.mainmodel.helper.wordle.GameModel;
import com.bravolor.mainmodel.helper.wordle.WordleDataSource;
import com.bravolor.mainmodel.helper.wordle.WordleLetterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PageWordleTest {

    /** A plain host for the page (a page's activity is a BasePage). */
    public static class Host extends BasePage {
        public void onPositionChanged(int position) { }
        public void onCategorySelected(CategoryIcons category) { }
        public void onItemSelected(int itemId) { }
        public void onShow() { }
        public void onHide() { }
        public void onRefresh() { }
        public void onAttachAd(MainActivity.DescriptionCloseCallback cb) { }
        public void onAttachAdWithFlag(MainActivity.DescriptionCloseCallback cb, boolean b) { }
        /**
         * Returns false, so the host never allows an ad.
         */
        public boolean canShowAd() { return false; }
    }

    private Host host;
    private WordleDataSource data;
    private int today;

    @Before
    public void setUp() throws InterruptedException {
        host = Robolectric.buildActivity(Host.class).setup().get();
        DictionaryDatabase db = TestDatabase.open(host);
        data = new WordleDataSource(host, db, new TimeUtils());
        // Today's day count, the number the tests add offsets to when they ask for other days'
        // games.
        today = new TimeUtils().getDaysSince2000();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private PageWordle showPage() {
        PageWordle page = new PageWordle();
        // commitNow attaches the page to the activity's content view at once, so its views exist
        // when idle() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "wordle").commitNow();
        idle();
        return page;
    }

    private void press(PageWordle page, String label) {
        // The keyboard container holds rows of key views. A key matches when its label text equals
        // the given label.
        ViewGroup keyboard = page.getBinding().keyboardContainer;
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                View key = row.getChildAt(k);
                if (label.equals(((TextView) key.findViewById(R.id.keyLabel)).getText().toString())) {
                    key.performClick();
                    return;
                }
            }
        }
        // Fails the test when no key has that label.
        throw new AssertionError("no key " + label);
    }

    private void guess(PageWordle page, String word) {
        // Upper-cased, since the letter keys are matched by their upper-case labels.
        for (char c : word.toUpperCase().toCharArray()) {
            press(page, String.valueOf(c));
        }
        idle();
        // The key with this label submits the row. aTooShortWordIsRefused shows that a row with
        // too few letters gets refused here.
        press(page, "\u23ce");
        idle();
    }

    private WordleLetterItem cell(PageWordle page, int row, int column) {
        // The board's first child holds the rows, and both row and column count from 0.
        ViewGroup board = (ViewGroup) page.getBinding().boardContainer.getChildAt(0);
        return (WordleLetterItem) ((ViewGroup) board.getChildAt(row)).getChildAt(column);
    }

    private String text(WordleLetterItem cell) {
        return ((TextView) cell.findViewById(R.id.letterText)).getText().toString();
    }

    private int background(WordleLetterItem cell) {
        // The resource id the background drawable was created from, which is compared with the
        // R.drawable constants.
        return shadowOf(cell.getRoot().getBackground()).getCreatedFromResId();
    }

    private View dialogView(PageWordle page, int id) {
        androidx.fragment.app.Fragment dialog = page.getChildFragmentManager().findFragmentByTag("flexible_alert_dialog");
        // Null when the dialog is absent or has no view yet, so a missing button reads as null
        // instead of throwing.
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(id);
    }

    @Test
    public void guessingTodaysWordInTwoTriesWins() {
        String word = data.getGameModel(today).getText();
        // Another day's word is used as a wrong guess. If it equals today's word, the day after is
        // used.
        String other = data.getGameModel(today + 1).getText();
        if (other.equals(word)) other = data.getGameModel(today + 2).getText();
        PageWordle page = showPage();
        guess(page, other);
        // No end-of-game dialog follows a wrong guess.
        assertNull(dialogView(page, R.id.next_button));
        guess(page, word);
        // After the right guess on the second row, the end dialog offers a next button.
        assertNotNull(dialogView(page, R.id.next_button));
        assertEquals(R.drawable.letter_background_correct, background(cell(page, 1, 0)));
    }

    @Test
    public void losingOffersARewardedAdWhichIsNotReady() {
        String word = data.getGameModel(today).getText();
        PageWordle page = showPage();
        Set<String> tried = new HashSet<>();
        // Walks forward through later days, skipping today's word and repeats, until five distinct
        // wrong guesses have been made. This test expects that to lose the game.
        for (int k = 1; tried.size() < 5; k++) {
            String other = data.getGameModel(today + k).getText();
            if (!other.equals(word) && tried.add(other)) guess(page, other);
        }
        // The hint button is confirmed in its alert dialog, and with no ad loaded a not-ready
        // toast follows.
        dialogView(page, R.id.hint_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(host.getString(R.string.wordle_ad_not_ready), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongGuessColoursItsLetters() {
        // Saves a game for today whose target word is "snow", so the page plays it and not the
        // day's word.
        data.saveGameModel(new GameModel(today + "_0_4", 0, 0, 4, "snow", new ArrayList<>(), new ArrayList<>(), false, false));
        PageWordle page = showPage();
        guess(page, "moon");
        // one O is in the right place, so the other is not in the word any more
        assertEquals(R.drawable.letter_background_absent, background(cell(page, 0, 0)));
        assertEquals(R.drawable.letter_background_absent, background(cell(page, 0, 1)));
        assertEquals(R.drawable.letter_background_correct, background(cell(page, 0, 2)));
        assertEquals(R.drawable.letter_background_misplaced, background(cell(page, 0, 3)));
    }

    @Test
    public void aTooShortWordIsRefused() {
        PageWordle page = showPage();
        press(page, "S");
        press(page, "E");
        // Submits a row that holds only two letters.
        press(page, "\u23ce");
        idle();
        assertEquals(host.getString(R.string.wordle_not_enough_letters), ShadowToast.getTextOfLatestToast());
        // After the refusal, the letters stay in the row and the cell keeps its empty background.
        assertEquals("E", text(cell(page, 0, 1)));
        assertEquals(R.drawable.letter_background_empty, background(cell(page, 0, 1)));
    }

    @Test
    public void theSavedGameIsRestoredWithANewPage() {
        String word = data.getGameModel(today).getText();
        String other = data.getGameModel(today + 1).getText();
        if (other.equals(word)) other = data.getGameModel(today + 2).getText();
        PageWordle page = showPage();
        guess(page, other);
        // Removing the page and adding a new one makes the new page load the saved game: the first
        // guess's first letter is in row 0, and row 1 is empty.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        page = showPage();
        assertEquals(other.substring(0, 1).toUpperCase(), text(cell(page, 0, 0)));
        assertEquals("", text(cell(page, 1, 0)));
    }
}
