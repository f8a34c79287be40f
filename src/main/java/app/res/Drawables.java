package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class Drawables {
    public static final int animatedPause = R.drawable.animated_pause;
    public static final int animatedPlay = R.drawable.animated_play;
    public static final int categoryDefault = R.drawable.category_default;
    public static final int categoryLargeDefault = R.drawable.category_large_default;
    public static final int clearIcon = R.drawable.ic_blank;
    public static final int favoriteOff = R.drawable.ic_blank;
    public static final int favoriteOn = R.drawable.favorite_on;
    public static final int flagBlank = R.drawable.ic_blank;
    public static final int flagBoth = R.drawable.ic_blank;
    public static final int flagFirst = R.drawable.ic_blank;
    public static final int flagSecond = R.drawable.ic_blank;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int notificationIcon = R.drawable.ic_blank;
    public static final int tabIcon1 = R.drawable.ic_blank;
    public static final int tabIcon10 = R.drawable.ic_blank;
    public static final int tabIcon11 = R.drawable.ic_blank;
    public static final int tabIcon12 = R.drawable.ic_blank;
    public static final int tabIcon14 = R.drawable.ic_blank;
    public static final int tabIcon2 = R.drawable.ic_blank;
    public static final int tabIcon3 = R.drawable.ic_blank;
    public static final int tabIcon5 = R.drawable.ic_blank;
    public static final int tabIcon7 = R.drawable.ic_blank;
    public static final int tabIcon8 = R.drawable.ic_blank;
    public static final int tabIcon9 = R.drawable.ic_blank;
    public static final int taskIcon = R.drawable.task_icon;
    public static final int voiceIcon = R.drawable.ic_blank;
    public static final int widget_default_background = R.drawable.widget_default_background;
}
