/*
 * Robolectric tests of reminders: adding one through the main activity's options menu, refusing
 * one that has no weekday, and the notification a due alarm posts. openAddDialog() builds a fresh
 * MainActivity, fills a RoboMenu through onCreateOptionsMenu, selects the first item of the first
 * submenu and returns the dialog fragment found by its tag. The tests check results through a new
 * AlarmController on the application context and through the shadow AlarmManager. The sample
 * database is opened before each test and the statics are reset after it.
 */
package com.bravolor.mainmodel;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import app.alarm.AlarmDialogFragment;
import com.bravolor.mainmodel.helper.Alarm.AlarmController;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmReceiver;
import com.bravolor.mainmodel.helper.Alarm.AlarmSource;
import com.bravolor.mainmodel.helper.DictionaryDatabase;
import com.bravolor.mainmodel.helper.TestDatabase;
import com.dpro.widgets.WeekdaysPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DictionaryDatabase database;

    @Before
    public void setUp() throws InterruptedException {
        // Opened first so that favourites can be set and alarm sources can read words.
        database = TestDatabase.open(app);
    }

    @After
    public void tearDown() {
        TestDatabase.resetStatics();
    }

    /** MainActivity's menu: Reminders > Add reminder. */
    private AlarmDialogFragment openAddDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // RoboMenu is an in-memory menu. onCreateOptionsMenu fills it just as it would fill the
        // action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Depends on menu order: the first top-level item holds the submenu, and that submenu's
        // first item adds a reminder.
        MenuItem add = menu.getItem(0).getSubMenu().getItem(0);
        // True means the activity handled the selection itself.
        assertTrue(activity.onOptionsItemSelected(add));
        // Lets the fragment transaction that shows the dialog commit before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlarmDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alarm_dialog");
    }

    private static AlarmManager alarmManager(AlarmDialogFragment dialog) {
        return (AlarmManager) dialog.requireActivity().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void savingAReminderSchedulesAnAlarm() {
        AlarmDialogFragment dialog = openAddDialog();
        // Saves with the dialog's default values.
        dialog.getDialog().findViewById(R.id.saveButton).performClick();

        // A newly built controller still sees the item, so the saved list does not depend on the
        // dialog's own controller instance.
        assertEquals(1, new AlarmController(app).getAlarmItems().size());
        assertEquals(1, shadowOf(alarmManager(dialog)).getScheduledAlarms().size());
    }

    @Test
    public void aReminderWithNoWeekdayIsRefused() {
        AlarmDialogFragment dialog = openAddDialog();
        ((WeekdaysPicker) dialog.getDialog().findViewById(R.id.daysPicker)).setSelectedDays(Collections.emptyList());
        dialog.getDialog().findViewById(R.id.saveButton).performClick();

        // The refusal appears only as a toast with that string, and nothing is stored or
        // scheduled.
        assertEquals(app.getString(R.string.alarm_no_days_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new AlarmController(app).getAlarmItems().size());
        assertTrue(shadowOf(alarmManager(dialog)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theReminderPostsAFavoriteWordWhoseTapOpensIt() {
        database.toggleFavorite(3, true); // "beach": noun, Strand
        AlarmController controller = new AlarmController(app);
        AlarmItem alarm = new AlarmItem(controller.getNextId(), "Words");
        alarm.enabled = true;
        alarm.sourceSet = new AlarmItem.SourceSet(new AlarmSource.AlarmFavoriteSet());
        // Only today's weekday is selected, so the alarm is due on the day the receiver runs.
        alarm.selectedDays.add(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        controller.addAlarmItem(alarm);

        // Calls the receiver directly, without going through AlarmManager. The alarm id extra
        // tells it which stored item to run.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra(AlarmItem.ALARM_ID, alarm.id));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the alarm's id plus 10000, which is the id the test
        // expects the receiver to post it under.
        Notification notification = shadowOf(manager).getNotification(alarm.id + 10000);
        assertNotNull(notification);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // "beach" is the only favourite, so the favourite-set source has to pick it. The text
        // carries both the word and its translation.
        assertTrue(text, text.startsWith("beach") && text.contains("Strand"));

        // getSavedIntent returns the intent wrapped inside the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Starting MainActivity with the tap's intent opens word 3.
        assertEquals(3, activity.openedItemId);
    }
}
