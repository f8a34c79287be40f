package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (theme attributes).
 */
public final class AttrRes {
    public static final int link_color = R.attr.colorAccent;
}
