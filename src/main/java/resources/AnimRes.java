package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (animations).
 */
public final class AnimRes {
    public static final int page_enter = R.anim.page_enter;
}
