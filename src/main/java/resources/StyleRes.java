package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (styles).
 */
public final class StyleRes {
    public static final int tooltip_style = R.style.tooltip_style;
}
