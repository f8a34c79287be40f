package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (layouts).
 */
public final class Layouts {
    public static final int toolbarMenuItem = R.layout.toolbar_menu_item;
}
