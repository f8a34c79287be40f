/*
 * Adds no behaviour to AppCompatEditText; its three constructors pass straight through, so the
 * view can be made in code or inflated from XML, with or without a default style.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of the search page.
 */
public class SearchView extends AppCompatEditText {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
