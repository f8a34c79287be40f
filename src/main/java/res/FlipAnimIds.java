/*
 * Ids of four animator resources, the flip_* animators under camelCase names, loaded with
 * AnimatorInflater.loadAnimator(context, id).
 */
package res;

import com.bravolor.mainmodel.R;

/**
 * Container of the identifiers to access resources.
 */
public final class FlipAnimIds {
    public static final int flipEnter = R.animator.flip_enter;
    public static final int flipExit = R.animator.flip_exit;
    public static final int flipPopEnter = R.animator.flip_pop_enter;
    public static final int flipPopExit = R.animator.flip_pop_exit;
}
