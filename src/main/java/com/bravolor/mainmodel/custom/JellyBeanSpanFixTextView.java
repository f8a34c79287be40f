/*
 * Overrides the two-argument setText, which TextView's other setText forms pass through, and
 * retries with one StyleSpan removed when the framework throws IndexOutOfBoundsException.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A fix for an IndexOutOfBoundsException thrown by setText with spanned text:
 * the text is set again without its first style span.
 */
public class JellyBeanSpanFixTextView extends AppCompatTextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (IndexOutOfBoundsException e) {
            // Only SpannableString input is retried; for any other text type the exception is
            // swallowed and no retry is made.
            if (text instanceof SpannableString) {
                SpannableString s = (SpannableString) text;
                final SpannableStringBuilder sb = new SpannableStringBuilder(s);

                // Span to be removed
                MetricAffectingSpan[] toRemove = s.getSpans(0, s.length(), StyleSpan.class);
                if (toRemove.length > 0) {
                    sb.removeSpan(toRemove[0]);
                }

                // This goes back through the overriding setText, so another failure strips the
                // next StyleSpan.
                setText(SpannableString.valueOf(sb), type);
            }

        }
    }
}
