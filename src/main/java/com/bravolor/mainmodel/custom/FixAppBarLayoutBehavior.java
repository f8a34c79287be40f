/*
 * Both nested-scroll callbacks first let AppBarLayout.Behavior move the bar and then pass the
 * vertical amount to stopEdgeScroll, which acts only on flings.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Stops non-touch (fling) nested scrolling of the target once the AppBarLayout
 * has reached the end of its scroll range in the scroll direction.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                     View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // dy is the amount offered before the target scrolls.
        stopEdgeScroll(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, type);
        // Only the part the target could not consume is checked here.
        stopEdgeScroll(dyUnconsumed, child, target, type);
    }

    private void stopEdgeScroll(int dyScroll, AppBarLayout child, View target, int type) {
        // Touch scrolls are left alone.
        if (type != ViewCompat.TYPE_NON_TOUCH) {
            return;
        }

        // The offset is 0 when the bar is fully expanded and minus the total scroll range when it
        // is fully collapsed.
        int params = getTopAndBottomOffset();

        // Example: with a range of 200, a fling with dy < 0 at offset 0, or with dy > 0 at offset
        // -200, has nowhere left to move the bar, so the target's fling is stopped.
        if (dyScroll < 0 && params == 0
                || dyScroll > 0 && params == -child.getTotalScrollRange()) {
            ViewCompat.stopNestedScroll(target,
                    ViewCompat.TYPE_NON_TOUCH);
        }
    }
}
