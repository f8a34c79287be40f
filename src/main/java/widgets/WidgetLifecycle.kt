/*
 * start and stop build equal PendingIntents, with request code 0 and the same action and target,
 * so stop cancels exactly the alarm that start set. Calling start again replaces the pending alarm
 * instead of adding a second one.
 */
package widgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.bravolor.mainmodel.widget.WordOfDayWidget
import java.util.Calendar

/**
 * While any word-of-day widget exists, an alarm sends [WordOfDayWidget.ACTION_UPDATE] every day after midnight,
 * so the widgets show the next word.
 */
object WidgetLifecycle {

    private fun updateIntent(context: Context): PendingIntent {
        val intent = Intent(context, WordOfDayWidget::class.java).setAction(WordOfDayWidget.ACTION_UPDATE)
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    fun start(context: Context) {
        // Example: at 14:30 the date moves one day ahead and the time resets, giving 00:00:01
        // tomorrow.
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 1)
            set(Calendar.MILLISECOND, 0)
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The RTC alarm does not wake the device and is inexact, so the update can arrive some
        // time after midnight; it then repeats about daily.
        alarmManager.setInexactRepeating(AlarmManager.RTC, midnight.timeInMillis,
            AlarmManager.INTERVAL_DAY, updateIntent(context))
    }

    fun stop(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(updateIntent(context))
    }
}
