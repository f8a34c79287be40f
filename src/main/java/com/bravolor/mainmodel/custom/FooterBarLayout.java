package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The footer bar that FooterBarBehavior moves along with the AppBarLayout. */
public class FooterBarLayout extends LinearLayout {

    public FooterBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
