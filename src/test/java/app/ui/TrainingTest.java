/*
 * Robolectric tests of the training screens, driven through the app as a user would. launch starts
 * from the splash screen and marks a number of words as favourites. A page then opens a set-up
 * dialog, its start button is pressed, and the running fragment is read through the activity's
 * fragment tag. The tests cover flashcards over three favourites, a quiz over five words including
 * how its choices are drawn, and the set-up refusing a source with no words. idle follows each
 * step that posts work, because the assertions depend on that work having run.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.SplashScreenActivity;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.bravolor.mainmodel.helper.training.QuizFragment;
import com.bravolor.mainmodel.helper.training.TrainingSetupDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    /**
     * Set by launch, which each test calls first.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        TestDatabase.resetStatics();
    }

    /**
     * MainActivity is built from the intent the splash screen started, so it begins as it would
     * after the splash.
     */
    private void launch(int favorites) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        DictionaryDatabase db = DictionaryDatabase.getInstance(activity, null);
        // With zero favourites no ids are requested. Otherwise each id that getItemIds returns is
        // toggled once.
        for (int id : favorites == 0 ? List.<Integer>of() : db.getItemIds(favorites, 2, null)) {
            db.toggleFavorite(id, false);
        }
    }

    private static void idle() {
        // Advances the paused main looper by three seconds, running whatever was posted or delayed
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Presses the start button of the set-up that a page opened. */
    private void pressStart() {
        idle();
        // The set-up dialog is found by its tag. If the page did not open it, this is null and the
        // click throws.
        TrainingSetupDialog setup = (TrainingSetupDialog) activity.getSupportFragmentManager().findFragmentByTag("set_manager");
        setup.getDialog().findViewById(IdRes.start_button).performClick();
        idle();
    }

    /** Taps the Favorites page's "training" or "quiz" item in the toolbar's menu, which must show. */
    private void fromFavorites(int menuId) {
        activity.selectTab(3);
        idle();
        Menu menu = ((Toolbar) activity.findViewById(IdRes.toolbar)).getMenu();
        // Checks that the page shows the item before running it through the menu.
        assertTrue(menu.findItem(menuId).isVisible());
        menu.performIdentifierAction(menuId, 0);
        pressStart();
    }

    private Fragment run() {
        // The run on show is the fragment added under the activity's current fragment tag, or null
        // when no such fragment was added.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getFragmentTag());
    }

    private void click(int id) {
        run().getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void flashcardsOverThreeFavoritesEndOnTheirSummary() throws Exception {
        launch(3);
        fromFavorites(IdRes.training);
        click(IdRes.flipButton);
        // the card's open-word button shows the word over the run; Back returns to the run
        ArrayList<View> open = new ArrayList<>();
        run().getView().findViewsWithText(open, activity.getString(R.string.openWord), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        open.get(0).performClick();
        // The description opens inside the banner container, over the run.
        assertEquals(activity.getBannerContainer(), activity.getSupportFragmentManager().findFragmentByTag("description").getView().getParent());
        activity.onBackPressed();
        // Back removes the description fragment and leaves the run in place.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("description"));
        click(IdRes.markKnownButton);
        click(IdRes.markUnknownButton);
        click(IdRes.markKnownButton);
        Fragment summary = run().getChildFragmentManager().findFragmentByTag("flashcard_fragment");
        // Two known marks and one unknown mark over the three cards lead to this summary text.
        assertEquals("Known: 2\nUnknown: 1", ((TextView) summary.getView()).getText().toString());
    }

    /** Picks the right answer, or a wrong one, of the question on show. */
    private void answer(boolean right) {
        Fragment question = run().getChildFragmentManager().findFragmentByTag("questioncard_fragment");
        RecyclerView list = question.getView().findViewById(IdRes.choiceList);
        // Measure and layout give the list its child views so that getChildAt can reach every row.
        // The 2000-pixel height leaves room for all five.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<ChoiceFragment.Choice> choices = ((ChoiceFragment.ChoiceAdapter) list.getAdapter()).choices;
        assertEquals(5, choices.size());
        for (int i = 0; i < choices.size(); i++) {
            // Clicks the first choice whose correct flag matches, taking child i as the row of
            // choice i.
            if (choices.get(i).correct == right) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
    }

    @Test
    public void aQuizOverFiveWordsScoresRightAndWrongAnswers() throws Exception {
        launch(5);
        // The mistakes card of tab 12 opens the same set-up dialog that pressStart completes.
        activity.selectTab(12);
        activity.getCurrentPage().getView().findViewById(R.id.mistakes_card_itm).performClick();
        pressStart();
        // the question's word is among its choices once, however the others are drawn (a draw holds it 1 in 13)
        int word = run().getChildFragmentManager().findFragmentByTag("questioncard_fragment").requireArguments().getInt("id");
        // Drawing 100 separate choice lists for the same word makes a draw that repeats or misses
        // the word very likely to fail this assertion.
        for (int i = 0; i < 100; i++) {
            ChoiceFragment drawn = ChoiceFragment.newInstance(word);
            activity.getSupportFragmentManager().beginTransaction().add(drawn, null).commitNow();
            assertEquals(1, ((ChoiceFragment.ChoiceAdapter) drawn.choiceList.getAdapter()).choices.stream().filter(c -> c.index == word).count());
        }
        answer(true);
        answer(false);
        // Back during the quiz asks for confirmation. Its positive button ends the quiz and shows
        // the results of one right and one wrong answer.
        activity.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Fragment results = ((QuizFragment) run()).getChildFragmentManager().findFragmentByTag("questioncard_fragment");
        assertEquals("Right: 1\nWrong: 1", ((TextView) results.getView()).getText().toString());
    }

    @Test
    public void theSetUpRefusesAnEmptySource() throws Exception {
        // No favourites are set, so the Favorites set-up has no words to run.
        launch(0);
        fromFavorites(IdRes.quiz);
        assertEquals("There are no words in this set.", ShadowToast.getTextOfLatestToast());
        // The set-up refused to start, so no run fragment was added under the tag.
        assertNull(run());
    }
}
