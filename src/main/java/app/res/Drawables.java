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
    public static final int taskIcon = R.drawable.task_icon;
}
