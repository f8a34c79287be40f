// Stand-in for the target-tooltip library's close policy (it.sephiroth.android.library.targettooltip, not served
// here): which touches close a Tooltip, and whether the touch is consumed.
package it.sephiroth.android.library.xtooltip;

public class ClosePolicy {
    private static final int TOUCH_INSIDE = 1 << 1;
    private static final int TOUCH_OUTSIDE = 1 << 2;
    private static final int CONSUME = 1 << 3;
    public static final Companion Companion = new Companion();
    private final int policy;

    ClosePolicy(int policy) {
        this.policy = policy;
    }

    public boolean consume() {
        return (policy & CONSUME) == CONSUME;
    }

    public boolean inside() {
        return (policy & TOUCH_INSIDE) == TOUCH_INSIDE;
    }

    public boolean outside() {
        return (policy & TOUCH_OUTSIDE) == TOUCH_OUTSIDE;
    }

    public static final class Companion {
        private static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(TOUCH_INSIDE | TOUCH_OUTSIDE | CONSUME);

        private Companion() {
        }

        public ClosePolicy getTOUCH_ANYWHERE_CONSUME() {
            return TOUCH_ANYWHERE_CONSUME;
        }
    }
}
