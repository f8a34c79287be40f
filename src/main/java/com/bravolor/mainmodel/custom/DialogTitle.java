/*
 * A dialog title text view. When its single line is cut off with an ellipsis, it allows a second
 * line, takes the text size of the medium text appearance and measures again.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.Styleables;

public class DialogTitle extends AppCompatTextView {

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0)
                // 判断最后一行是否有省略号
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    setSingleLine(false);
                    setMaxLines(2);
                    // Reads textSize from the platform's medium text appearance; 0 comes back when
                    // the attribute is missing, and then the current size is kept.
                    TypedArray a = getContext().obtainStyledAttributes(null, Styleables.TextAppearance, android.R.attr.textAppearanceMedium, android.R.style.TextAppearance_Medium);
                    int textSize = a.getDimensionPixelSize(Styleables.TextAppearance_textSize, 0);
                    if (textSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                    // The TypedArray is recycled after use, as the framework requires.
                    a.recycle();
                    // 再次调用测量
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
        }
    }
}
