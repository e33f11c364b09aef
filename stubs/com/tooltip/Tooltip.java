// Stand-in for the Tooltip library's Tooltip: a PopupWindow with the text, placed beside its anchor view.
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        View anchor = builder.anchorView;
        TextView textView = new TextView(anchor.getContext());
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        // Only a rounded, filled box is drawn here, with no arrow; the Tooltip library also draws
        // an arrow pointing at the anchor.
        textView.setBackground(background);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancelable: a touch outside the tooltip dismisses it.
        popupWindow.setOutsideTouchable(builder.cancelable);
        popupWindow.setFocusable(builder.cancelable);

        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0] + (anchor.getWidth() - width) / 2;
        int y = location[1] + (anchor.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection())) {
            case Gravity.TOP:
                y = location[1] - height;
                break;
            case Gravity.LEFT:
                x = location[0] - width;
                break;
            case Gravity.RIGHT:
                x = location[0] + anchor.getWidth();
                break;
            default:
                y = location[1] + anchor.getHeight();
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static final class Builder {
        private final View anchorView;
        private CharSequence text;
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.GRAY;
        private int gravity = Gravity.BOTTOM;
        private float cornerRadius;
        private boolean cancelable;

        public Builder(View anchorView) {
            this.anchorView = anchorView;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this);
        }
    }
}
