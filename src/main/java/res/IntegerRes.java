/*
 * Ids of five integer resources under their R names. Each number is read with
 * Resources.getInteger(id), so the values live in resource files, not in this class.
 */
package res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class IntegerRes {
    public static final int adsDisableInterval = R.integer.adsDisableInterval;
    public static final int appOpenAdShowInterval = R.integer.appOpenAdShowInterval;
    public static final int appType = R.integer.appType;
    public static final int defaultStartPage = R.integer.defaultStartPage;
    public static final int descriptionToolbarCopyingType = R.integer.descriptionToolbarCopyingType;
}
