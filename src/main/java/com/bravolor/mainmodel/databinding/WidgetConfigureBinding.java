/*
 * Gives the widget configuration screen typed access to its views. These are four radio buttons
 * for the widget type in one group, a compound button for showing the app name, the colour row, a
 * preview and a confirm button.
 */
package com.bravolor.mainmodel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.extension.ColorHorizontalScrollView;

/**
 * View binding of layout widget_configure (written by hand in place of the generated one).
 */
public final class WidgetConfigureBinding {

    private final View rootView;
    public final RadioGroup radioGroup;
    public final RadioButton radioType1;
    public final RadioButton radioType2;
    public final RadioButton radioType3;
    public final RadioButton radioType4;
    public final CompoundButton showAppName;
    public final Button confirmButton;
    public final ColorHorizontalScrollView colorPicker;
    public final View previewView;

    /**
     * Each field is looked up once here, and an id missing from the layout leaves its field null
     * rather than failing.
     */
    private WidgetConfigureBinding(View rootView) {
        this.rootView = rootView;
        radioGroup = rootView.findViewById(R.id.radio_group);
        radioType1 = rootView.findViewById(R.id.radio_type_1);
        radioType2 = rootView.findViewById(R.id.radio_type_2);
        radioType3 = rootView.findViewById(R.id.radio_type_3);
        radioType4 = rootView.findViewById(R.id.radio_type_4);
        showAppName = rootView.findViewById(R.id.show_app_name);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        colorPicker = rootView.findViewById(R.id.color_picker);
        previewView = rootView.findViewById(R.id.preview_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static WidgetConfigureBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are not applied until the
        // caller attaches the view, for example with setContentView.
        return new WidgetConfigureBinding(inflater.inflate(R.layout.widget_configure, null, false));
    }
}
