/*
 * Robolectric tests of the word-of-the-day home-screen widget. Each test creates a widget through
 * the shadow AppWidgetManager and drives it by clicking its views, sending broadcasts or using its
 * configure activity. It then checks what the widget shows, what the widget prefs and dictionary
 * database hold, and which alarm or service was started. The helpers view, word and click read or
 * press views inside the view Robolectric keeps for a widget id. click also drains the main looper
 * so the work a click queues is done before the assertions run.
 */
package com.bravolor.mainmodel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.bravolor.mainmodel.services.SpeechService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import widgets.WidgetPrefs;

@RunWith(RobolectricTestRunner.class)
public class WordOfDayWidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AppWidgetManager. Its createWidget gives a new widget id, and getViewFor
     * gives the view Robolectric built from that widget's RemoteViews.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private DictionaryDatabase db;

    @Before
    public void setUp() throws InterruptedException {
        // Each test gets its database handle here. The favourite toggles below go through it, and
        // the widget is expected to see them.
        db = TestDatabase.open(context);
    }

    private View view(int widgetId, int viewId) {
        // Looks viewId up inside the view held for widgetId, so it reflects whatever the widget
        // last pushed.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    private String word(int widgetId) {
        // Gives the shown word as a plain String, which the tests then use as a title to look up
        // in db.
        return ((TextView) view(widgetId, R.id.widget_word)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        // performClick fires the view's click PendingIntent, and idling the main looper then runs
        // the work it queued, so reads after click see the result.
        view(widgetId, viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuringSavesTypeAndColourAndUpdatesTheWidget() {
        // createWidget also runs the provider's onUpdate for the new id, so the widget already
        // shows content before any click.
        int id = widgets.createWidget(WordOfDayWidget.class, R.layout.widget_word_of_day);
        // The configure activity reads the target widget id from this extra, as a launcher does
        // when it opens a widget's configuration.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = Robolectric.buildActivity(WordOfDayWidgetConfigureActivity.class, intent).setup().get();
        // Picks type 4, which the prefs must then hold under "widget_type".
        activity.findViewById(R.id.radio_type_4).performClick();
        // The picker's first child holds the colour swatches. Clicking swatch 1 is expected to
        // store colour type 1 and entry 0 of R.array.widget_colors, as asserted below.
        ViewGroup colours = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.color_picker)).getChildAt(0);
        colours.getChildAt(1).performClick();
        activity.findViewById(R.id.confirm_button).performClick();

        int colour = context.getResources().getIntArray(R.array.widget_colors)[0];
        assertEquals(4, (int) WidgetPrefs.INSTANCE.get(context, id, "widget_type", 0));
        assertEquals(1, (int) WidgetPrefs.INSTANCE.get(context, id, "widget_color_type", 0));
        assertEquals(colour, (int) WidgetPrefs.INSTANCE.get(context, id, "widget_color", 0));
        // Android keeps a newly placed widget only if its configure activity finishes with
        // RESULT_OK and returns the widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The widget's background must already show the chosen colour, so confirming also pushed
        // an update to the widget.
        assertEquals(colour, ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
        // Only the presence of a scheduled alarm is checked here, not its time.
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    /** A widget of type 3 (favourites) after the only favourite was set to the word. */
    private int favouritesWidget(String title) {
        // toggleFavorite flips the state, so this makes the title a favourite only if it was not
        // one before.
        db.toggleFavorite(db.getItemByTitle(title, false, false).id, false);
        int id = widgets.createWidget(WordOfDayWidget.class, R.layout.widget_word_of_day);
        // Type 3 is written straight to the prefs, skipping the configure activity, so the reload
        // broadcast below must pick the word itself.
        WidgetPrefs.INSTANCE.put(context, id, "widget_type", 3);
        // An explicit broadcast to the provider class, carrying the id of the widget to reload.
        context.sendBroadcast(new Intent(WordOfDayWidget.ACTION_RELOAD).setClass(context, WordOfDayWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before the widget is read.
        ShadowLooper.idleMainLooper();
        return id;
    }

    @Test
    public void favouritesWidgetShowsTheFavouriteWord() {
        int id = favouritesWidget("apple");

        assertEquals("apple", word(id));
        // The description must contain "Apfel", so the widget shows the entry's text and not only
        // its title.
        assertTrue(((TextView) view(id, R.id.widget_description)).getText().toString().contains("Apfel"));
        // the reload button picks again: the only favourite is now "beach"
        db.toggleFavorite(db.getItemByTitle("apple", false, false).id, false);
        db.toggleFavorite(db.getItemByTitle("beach", false, false).id, false);
        // The reload button must read the favourites from db again rather than keep the word it
        // picked before.
        click(id, R.id.widget_reload);
        assertEquals("beach", word(id));
    }

    @Test
    public void favouriteButtonTogglesTheWordsFavourite() {
        int id = widgets.createWidget(WordOfDayWidget.class, R.layout.widget_word_of_day);
        // The default widget shows some word, and its title gives the item id whichever word was
        // picked.
        int itemId = db.getItemByTitle(word(id), false, false).id;

        click(id, R.id.widget_favorite);
        assertTrue(db.getFavoriteIds(0, 0).contains(itemId));
        // The second click must clear what the first one set, so the button toggles rather than
        // only sets.
        click(id, R.id.widget_favorite);
        assertFalse(db.getFavoriteIds(0, 0).contains(itemId));
    }

    @Test
    public void speakerButtonStartsTheSpeechServiceWithTheWord() {
        // Makes the shadow TextToSpeech report English as available.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        int id = favouritesWidget("apple");
        click(id, R.id.widget_speaker);
        // The speaker click only starts a service; the recorded intent is then used to run that
        // service by hand.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals("apple", started.getStringExtra(SpeechService.EXTRA_TEXT));
        assertEquals("en-GB", started.getStringExtra(SpeechService.EXTRA_LOCALE));

        // Robolectric does not run started services on its own, so the service is built from the
        // recorded intent and given one start command (flags 0, start id 1).
        ServiceController<SpeechService> service = Robolectric.buildService(SpeechService.class, started).create().startCommand(0, 1);
        // The shadow does not call the init listener by itself, so the test reports SUCCESS; the
        // service is expected to speak only after that.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Idling for one second also runs main-looper work posted up to a second ahead.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // The service must have gone into the foreground with notification id 101.
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
    }
}
