// Stand-in for the weekdays selector (com.github.DavidProdinger:weekdays-selector, not served here): a row of seven
// day toggles starting on the locale's first day of the week; days are java.util.Calendar day numbers.
package com.dpro.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekdaysPicker extends LinearLayout {
    public WeekdaysPicker(Context context) {
        this(context, null);
    }

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            int day = (first - 1 + i) % 7 + 1;
            ToggleButton toggle = new ToggleButton(context);
            toggle.setTag(day);
            toggle.setTextOn(names[day]);
            toggle.setTextOff(names[day]);
            toggle.setChecked(false);
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) getChildAt(i);
            if (toggle.isChecked()) days.add((Integer) toggle.getTag());
        }
        return days;
    }

    public void setSelectedDays(List<Integer> days) {
        for (int i = 0; i < getChildCount(); i++) {
            ToggleButton toggle = (ToggleButton) getChildAt(i);
            toggle.setChecked(days.contains((Integer) toggle.getTag()));
        }
    }
}
