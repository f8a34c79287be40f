/*
 * Robolectric tests of a card screen that shows one word at a time: the next and previous buttons,
 * liking a word as a favourite, and favourite mode surviving recreation. shownText reads the
 * card's content text and fails on empty text or text that contains TextCipher.MARKER, so every
 * card read in these tests is checked that way. Each test opens the sample database through
 * TestDatabase before building the activity, and tearDown resets the shared statics.
 */
package com.bravolor.mainmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.res.IdRes;
import cipher.TextCipher;

import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SinglePageActivityTest {

    @After
    public void tearDown() {
        TestDatabase.resetStatics();
    }

    private static String shownText(SinglePageActivity activity) {
        String text = ((TextView) activity.findViewById(IdRes.contentText)).getText().toString();
        assertFalse(text.isEmpty());
        assertFalse(text.contains(TextCipher.MARKER));
        return text;
    }

    @Test
    public void cardsMoveNextAndBackAndLikeAddsAFavourite() throws Exception {
        DictionaryDatabase database = TestDatabase.open(RuntimeEnvironment.getApplication());
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class).setup().get();
        // Lets the first card load before its id and text are read.
        ShadowLooper.idleMainLooper();
        int first = activity.getCurrentWordId();
        String firstText = shownText(activity);

        activity.findViewById(IdRes.nextButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(first, activity.getCurrentWordId());
        // Comparing text as well as ids ties the change of word to what the screen actually shows.
        assertNotEquals(firstText, shownText(activity));

        activity.findViewById(IdRes.previousButton).performClick();
        ShadowLooper.idleMainLooper();
        // Previous returns to exactly the first word, with the same text.
        assertEquals(first, activity.getCurrentWordId());
        assertEquals(firstText, shownText(activity));

        // like: the word becomes a favourite, the counter counts it, and after the flip the next card comes
        activity.findViewById(IdRes.likeButton).performClick();
        // The database starts with no favourites, so after the like the list contains the word and
        // the counter reads "1".
        assertTrue(database.getFavoriteIds(0, 0).contains(first));
        assertEquals("1", ((TextView) activity.findViewById(IdRes.favoriteCounter)).getText().toString());
        // Moving the clock two seconds runs the delayed flip, after which another card shows.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(first, activity.getCurrentWordId());
    }

    @Test
    public void favouriteModeGoesOnAfterTheScreenIsRecreated() throws Exception {
        DictionaryDatabase database = TestDatabase.open(RuntimeEnvironment.getApplication());
        // Two favourites let next in favourite mode move to a different favourite.
        database.toggleFavorite(database.getItemByTitle("apple", false, false).id, false);
        database.toggleFavorite(database.getItemByTitle("tree", false, false).id, false);
        ActivityController<SinglePageActivity> controller = Robolectric.buildActivity(SinglePageActivity.class).setup();
        // The favourite button switches the screen to favourite mode.
        controller.get().findViewById(IdRes.favoriteButton).performClick();
        ShadowLooper.idleMainLooper();
        int first = controller.get().getCurrentWordId();

        // recreate() destroys the activity and builds a new instance, as on a configuration
        // change. That new instance must still be in favourite mode.
        SinglePageActivity activity = controller.recreate().get();
        activity.findViewById(IdRes.nextButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals(first, activity.getCurrentWordId());
        // The next word must still be a favourite, which shows the mode survived.
        assertTrue(database.getFavoriteIds(0, 0).contains(activity.getCurrentWordId()));
    }
}
