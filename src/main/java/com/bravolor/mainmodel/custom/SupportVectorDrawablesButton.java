/*
 * A button that reads its start, end, top and bottom compound drawables from the
 * CompatStyleables.CompoundDrawables attributes in its constructor and sets them as relative
 * drawables. Before Lollipop it loads them through AppCompatResources, so vector resources can be
 * used there too.
 */
package com.bravolor.mainmodel.custom;

import compatres.CompatStyleables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

public class SupportVectorDrawablesButton extends AppCompatButton {

    public SupportVectorDrawablesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawables from attributes are applied only here, at construction.
        applyDrawables(attrs);
    }

    private void applyDrawables(AttributeSet attrs) {
        // Without attributes there is nothing to read, and no drawables are set.
        if (attrs == null)
            return;
        Drawable start, end, top, bottom;
        TypedArray a = getContext().obtainStyledAttributes(attrs, CompatStyleables.CompoundDrawables);
        //from Lollipop on, the start,end,top,bottom attrs are read as drawables directly
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            start = a.getDrawable((CompatStyleables.CompoundDrawables_start));
            end = a.getDrawable((CompatStyleables.CompoundDrawables_end));
            top = a.getDrawable((CompatStyleables.CompoundDrawables_top));
            bottom = a.getDrawable((CompatStyleables.CompoundDrawables_bottom));
        } else {
            //below Lollipop, the resource ids are read from the attrs
            //and the drawables are loaded through AppCompatResources
            int startResourceId = a.getResourceId(CompatStyleables.CompoundDrawables_start, -1);
            int endResourceId = a.getResourceId(CompatStyleables.CompoundDrawables_end, -1);
            int topResourceId = a.getResourceId(CompatStyleables.CompoundDrawables_top, -1);
            int bottomResourceId = a.getResourceId(CompatStyleables.CompoundDrawables_bottom, -1);

            if (startResourceId != -1) {
                start = AppCompatResources.getDrawable(getContext(), startResourceId);
            } else {
                start = null;
            }

            if (endResourceId != -1) {
                end = AppCompatResources.getDrawable(getContext(), endResourceId);
            } else {
                end = null;
            }

            if (topResourceId != -1) {
                top = AppCompatResources.getDrawable(getContext(), topResourceId);
            } else {
                top = null;
            }

            if (bottomResourceId != -1) {
                bottom = AppCompatResources.getDrawable(getContext(), bottomResourceId);
            } else {
                bottom = null;
            }
        }

        // Note the argument order: start, top, end, bottom. Start and end follow the layout
        // direction, and intrinsic bounds give each drawable its own size.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, start, top, end, bottom);
        // The TypedArray is recycled only after all reads are done.
        a.recycle();
    }


}
