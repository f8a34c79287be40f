/*
 * Holds resource identifiers as int constants, two as fixed numbers and two taken from the
 * generated R class's xml entries.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class StyleIds {
    public static final int styleA = 2132082689;

    public static final int styleB = 2132082695;
    public static final int settingsPreferences = R.xml.settings_preferences;
    public static final int backup_preferences = R.xml.backup_preferences;
}
