package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class MenuIds {
    public static final int checkableList = R.menu.checkable_list;
    public static final int historyPeriod = R.menu.history_period;
}
