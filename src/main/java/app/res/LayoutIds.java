package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class LayoutIds {
    /**
     * Literals stay fixed; only bookmark_item follows the generated R class.
     */
    public static final int layoutA = 2131099778;

    public static final int layoutB = 2131100269;

    public static final int layoutC = 2131100281;
    public static final int bookmark_item = R.layout.bookmark_item;
}
