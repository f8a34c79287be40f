/*
 * The LinearLayout counterpart of DescriptionCardView: its height and vertical weight are exposed
 * through WeightedView.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.dialog.WeightedView;

public class DescriptionView extends LinearLayout implements WeightedView {


    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void setYWeight(float weight) {
        Object p = getLayoutParams();
        // LayoutParams here resolves to the inherited LinearLayout.LayoutParams, so the parent
        // must be a LinearLayout or the cast throws.
        LayoutParams params = (LayoutParams) p;
        params.weight = weight;
        requestLayout();

    }

    @Override
    public float getYWeight() {
        Object p = getLayoutParams();
        LayoutParams params = (LayoutParams) p;
        return params.weight;
    }
}
