package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class ColorRes {
    public static final int accent = R.attr.colorAccent;
    public static final int popupBackground = R.attr.colorBackgroundFloating;
    public static final int taskDescription = R.color.taskDescription;
}
