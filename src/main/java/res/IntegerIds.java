package res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class IntegerIds {
    public static final int databaseVersion = R.integer.databaseVersion;
}
