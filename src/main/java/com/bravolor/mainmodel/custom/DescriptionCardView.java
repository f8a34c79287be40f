/*
 * A CardView whose height and vertical LinearLayout weight are read and set through the
 * WeightedView interface.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import app.dialog.WeightedView;

public class DescriptionCardView extends CardView implements WeightedView {

    public DescriptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public void setYWeight(float weight) {
        Object p = getLayoutParams();
        // The cast requires a LinearLayout parent; layout params of any other type throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p;
        params.weight = weight;
        // requestLayout makes the new weight take effect on the next layout pass.
        requestLayout();
    }

    @Override
    public float getYWeight() {
        Object p = getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p;
       return params.weight;
    }
}
