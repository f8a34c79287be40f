/*
 * Derives two values from the device clock in the default time zone: milliseconds left until the
 * next local midnight, and a count of days since the start of 2000. Each method reads
 * currentTimeMillis once, so its two calendars agree.
 */
package app.keyboard

import java.util.Calendar
import app.ui.helpers.isLeapYear

class TimeUtils {

    // Returns milliseconds until tomorrow 00:00 (midnight)
    fun getMillisUntilTomorrow(): Long {
        val nowMillis = System.currentTimeMillis()

        val now = Calendar.getInstance().apply {
            timeInMillis = nowMillis
        }

        val tomorrow = Calendar.getInstance().apply {
            timeInMillis = nowMillis
            // The day is added before the time fields are zeroed, so the target is the next
            // midnight. At 23:30 the result is 1,800,000 ms.
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return tomorrow.timeInMillis - now.timeInMillis
    }

    // Returns total number of days passed since 01-01-2000
    fun getDaysSince2000(): Int {
        val nowMillis = System.currentTimeMillis()

        val now = Calendar.getInstance().apply {
            timeInMillis = nowMillis
        }

        // DAY_OF_YEAR starts at 1, so 1 Jan 2000 returns 1. If isLeapYear(2000) is true, 2 Jan
        // 2001 gives 2 + 366 = 368.
        var days = now.get(Calendar.DAY_OF_YEAR)

        // Adds one full year for each year from 2000 up to, but not including, the current year.
        // For years before 2000 the loop does not run.
        for (year in 2000 until now.get(Calendar.YEAR)) {

            days += if (now.isLeapYear(year)) 366 else 365
        }

        return days
    }
}
