/*
 * Tells whether a year is a leap year by checking its maximum day-of-year count.
 */
package app.ui.helpers

import java.util.Calendar

fun Calendar.isLeapYear(year: Int): Boolean {
    val cal = Calendar.getInstance()
    cal.set(Calendar.YEAR, year)
    return cal.getActualMaximum(
        Calendar.DAY_OF_YEAR
    ) > 365
}
