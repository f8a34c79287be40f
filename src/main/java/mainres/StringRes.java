package mainres;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class StringRes {
    public static final int database_size = R.string.databaseSize;
    public static final int error_no_free_space = R.string.error_no_free_space;
    public static final int error_unknown = R.string.error_unknown;
}
