package app.res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (view ids).
 */
public final class ViewIds {
    public static final int container = R.id.container;
    public static final int icon = R.id.icon;
    public static final int progressBar = R.id.progressBar;
    public static final int title = R.id.title;
}
