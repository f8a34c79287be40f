package mainres;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class DrawableRes {
    public static final int progress_drawable = R.drawable.progress_drawable;
}
