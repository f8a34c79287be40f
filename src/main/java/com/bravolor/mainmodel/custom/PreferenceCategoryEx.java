/*
 * A preference category whose summary, after the default binding, is drawn at 12 sp and may wrap
 * to as many as ten lines.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

/**
 * Extended preference category that displays
 * summary text in smaller size
 * <p/>
 */
public class PreferenceCategoryEx extends PreferenceCategory {
    public PreferenceCategoryEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // The layout may have no summary view, hence the null check; setTextSize with a plain
        // number uses sp units.
        if (summary != null) {
            summary.setTextSize(12);
            summary.setSingleLine(false);
            summary.setMaxLines(10);
        }
    }
}
