/*
 * Maps a weekday number to its short name in the app's current language, keeping the names in a
 * static array that is rebuilt when the language of the locale from LanguageManager changes.
 */
package com.bravolor.mainmodel.helper.Alarm;

import android.content.Context;

import app.backup.LanguageManager;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class AlarmUtils {
    private static String[] dayNames;
    private static Locale currentLocale;

    public static String getWeekdayShortName(int day, Context context) {

        if( currentLocale == null )
            currentLocale = LanguageManager.getLocale(context);

        // Only language codes are compared, so a locale that changes just its country keeps the
        // cached names.
        if( !currentLocale.getLanguage().equals(LanguageManager.getLocale(context).getLanguage()) )
        {
            dayNames = null;
            currentLocale = LanguageManager.getLocale(context);
        }

        if( (dayNames == null) )
        {
            DateFormatSymbols symbols = new DateFormatSymbols(LanguageManager.getLocale(context));
            dayNames = symbols.getShortWeekdays();
        }

        // The array from getShortWeekdays is indexed by Calendar day constants (1 is Sunday, 7 is
        // Saturday) and slot 0 is unused, so day must be in 1 to 7 or the lookup throws.
        return dayNames[day];

    }
}
