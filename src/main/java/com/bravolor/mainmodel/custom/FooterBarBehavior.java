/*
 * Moves the footer whenever the AppBarLayout it depends on changes, scaling the bar's top offset
 * by the ratio of the two heights.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/** Scrolls the footer bar along with the AppBarLayout */
public class FooterBarBehavior extends CoordinatorLayout.Behavior<FooterBarLayout> {

    /**
     * Static, so once set the ratio is shared by every instance in the process and never computed
     * again.
     */
    private static Float cachedScale;

    public FooterBarBehavior() {
        super();
    }

    public FooterBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FooterBarLayout child, View target) {
        if (cachedScale == null)
            try {
                //detect if AppBar has height, otherwise keep using last cached value.
                float newRatio = (float) target.getHeight() / (float) child.getHeight();
                // A ratio of 0 or less leaves the cache null, so the next change tries again; a
                // scale of 1 is used in the meantime.
                if (newRatio > 0) cachedScale = newRatio;
            } catch (Exception e) {
                cachedScale = 1f;
            }
        // Example: an app bar of 168 px and a footer of 56 px give a scale of 3, so at a top of
        // -20 the footer moves down 60 px.
        child.setTranslationY((int) ((-target.getTop()) * (cachedScale != null ? cachedScale : 1f)));
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FooterBarLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

}
