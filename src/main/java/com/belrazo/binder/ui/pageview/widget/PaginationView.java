package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The page indicator of the page view ("3 / 12"); with the indicator enabled it shows that it can
 * be tapped to pick a page.
 */
public class PaginationView extends TextView {
    private boolean indicatorEnabled = false;

    public PaginationView(Context context) {
        super(context);
        init();
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(12 * density);
        setBackground(background);
    }

    /**
     * An enabled indicator takes taps and shows a drop-down mark after the text.
     */
    public void setIndicatorEnabled(boolean enabled) {
        indicatorEnabled = enabled;
        setClickable(enabled);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, enabled ? android.R.drawable.arrow_down_float : 0, 0);
    }
}
