package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class Styleables {
    public static final int[] TextAppearance = R.styleable.TextAppearance;
    public static final int TextAppearance_textSize = R.styleable.TextAppearance_android_textSize;
}
