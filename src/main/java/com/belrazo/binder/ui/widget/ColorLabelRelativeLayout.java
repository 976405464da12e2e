package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A row with a coloured mark along its left edge, such as meets and binders in the timeline.
 */
public class ColorLabelRelativeLayout extends RelativeLayout {
    private static final String TAG = "ColorLabelRelativeLayout";
    private static final int LABEL_WIDTH_DP = 4;

    private final Paint labelPaint = new Paint();
    private boolean hasLabel;

    public ColorLabelRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ColorLabelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ColorLabelRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        hasLabel = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hasLabel) {
            canvas.drawRect(0, 0, LABEL_WIDTH_DP * getResources().getDisplayMetrics().density, getHeight(), labelPaint);
        }
    }
}
