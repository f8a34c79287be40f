/*
 * Re-exports the CompoundDrawables styleable and its four attribute indexes from the module's R
 * class, so other code can read the start, end, top and bottom attributes.
 */
package compatres;

import com.bravolor.mainmodel.R;

/** The app's own styleables. */
public final class CompatStyleables {
    public static final int[] CompoundDrawables = R.styleable.CompoundDrawables;
    public static final int CompoundDrawables_start = R.styleable.CompoundDrawables_start;
    public static final int CompoundDrawables_end = R.styleable.CompoundDrawables_end;
    public static final int CompoundDrawables_top = R.styleable.CompoundDrawables_top;
    public static final int CompoundDrawables_bottom = R.styleable.CompoundDrawables_bottom;
}
