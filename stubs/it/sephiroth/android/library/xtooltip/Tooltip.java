// Stand-in for the target-tooltip library (it.sephiroth.android.library.targettooltip, not served here): the text in
// a PopupWindow placed beside the anchor view on the side asked for, closed by the close policy's touches or after
// the show duration. It draws no arrow or overlay and does not follow the anchor when it moves.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final Context context;
    private final Builder builder;

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        Context themed = builder.styleId != null ? new android.view.ContextThemeWrapper(context, builder.styleId) : context;
        TextView textView = new TextView(themed);
        textView.setText(Html.fromHtml(String.valueOf(builder.text)));
        textView.setTextColor(Color.WHITE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(padding);
        textView.setBackground(background);

        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.closePolicy.outside());
        popup.setFocusable(builder.closePolicy.outside() && builder.closePolicy.consume());
        if (builder.closePolicy.inside()) textView.setOnClickListener(v -> popup.dismiss());

        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        int[] anchor = new int[2];
        builder.anchorView.getLocationInWindow(anchor);
        int anchorWidth = builder.anchorView.getWidth();
        int anchorHeight = builder.anchorView.getHeight();
        int x = anchor[0] + builder.point.x + (anchorWidth - width) / 2;
        int y = anchor[1] + builder.point.y + (anchorHeight - height) / 2;
        if (gravity == Gravity.TOP) y = anchor[1] + builder.point.y - height;
        if (gravity == Gravity.BOTTOM) y = anchor[1] + builder.point.y + anchorHeight;
        if (gravity == Gravity.LEFT) x = anchor[0] + builder.point.x - width;
        if (gravity == Gravity.RIGHT) x = anchor[0] + builder.point.x + anchorWidth;
        if (fitToScreen) {
            View root = parent.getRootView();
            x = Math.max(0, Math.min(x, root.getWidth() - width));
            y = Math.max(0, Math.min(y, root.getHeight() - height));
        }
        popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y);
        if (builder.showDuration > 0) textView.postDelayed(popup::dismiss, builder.showDuration);
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static class Builder {
        private final Context context;
        private Point point;
        private View anchorView;
        private ClosePolicy closePolicy = ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME();
        private CharSequence text;
        private Integer styleId;
        private long showDuration;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The follow flag is ignored, so the popup stays where it was first placed, whereas the
         * library's tooltip can track the anchor as it moves.
         */
        public Builder anchor(View view, int xoff, int yoff, boolean follow) {
            this.anchorView = view;
            this.point = new Point(xoff, yoff);
            return this;
        }

        /**
         * Ignores its argument, so no arrow is ever drawn, unlike the library, which adds an arrow
         * pointing at the anchor when this is true.
         */
        public Builder arrow(boolean value) {
            return this;
        }

        /**
         * Ignores its argument, so no overlay is shown, whereas the library draws an overlay on
         * the anchor when this is true.
         */
        public Builder overlay(boolean value) {
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            this.closePolicy = policy;
            return this;
        }

        public Builder text(int text) {
            this.text = context.getString(text);
            return this;
        }

        public Builder showDuration(long value) {
            this.showDuration = value;
            return this;
        }

        public Builder styleId(Integer styleId) {
            this.styleId = styleId;
            return this;
        }

        public Tooltip create() {
            if (anchorView == null) throw new IllegalArgumentException("missing anchor point or anchor view");
            return new Tooltip(context, this);
        }
    }
}
