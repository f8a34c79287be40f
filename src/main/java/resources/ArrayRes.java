package resources;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources (arrays).
 */
public final class ArrayRes {
    public static final int copy_types = R.array.copy_types;
}
