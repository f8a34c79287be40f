package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class ImageIds {
    /** The flip that the random-word cards play when a like is added or removed. */
    public static final int imageAnimator = R.animator.flip_enter;

    /**
     * Literal values that, unlike imageAnimator, stay fixed when the R class is regenerated.
     */
    public static final int imageA = 2130837504;

    public static final int imageB = 2130837505;

    public static final int imageC = 2130837506;

    public static final int imageD = 2130837507;
}
