/*
 * Gives the slide animations in R.anim constant names: entering from the left or right, and
 * leaving toward the left, right, top or bottom.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class SlideAnimIds {
    public static final int slideInLeft = R.anim.slide_in_left;
    public static final int slideInRight = R.anim.slide_in_right;
    public static final int slideOutDown = R.anim.slide_out_down;
    public static final int slideOutLeft = R.anim.slide_out_left;
    public static final int slideOutRight = R.anim.slide_out_right;
    public static final int slideOutUp = R.anim.slide_out_up;
}
