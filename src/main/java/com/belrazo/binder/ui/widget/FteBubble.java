package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrazo.sdk.R;
import com.cpiz.android.bubbleview.BubbleStyle;

/**
 * The bubble of a first-time tip: a rounded box in the app's colour that holds the tip's content,
 * shown by a bubble popup beside what it tells about.
 */
public class FteBubble extends FrameLayout implements BubbleStyle {

    public FteBubble(Context context) {
        this(context, null);
    }

    public FteBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable box = new GradientDrawable();
        box.setColor(getResources().getColor(R.color.mxColorPrimary));
        box.setCornerRadius(8 * density);
        setBackground(box);
        int padding = Math.round(12 * density);
        setPadding(padding, padding, padding, padding);
    }
}
