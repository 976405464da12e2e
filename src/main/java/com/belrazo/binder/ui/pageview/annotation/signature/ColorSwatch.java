package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round color swatch of the pen panel; a selected swatch has a ring around it.
 */
public class ColorSwatch extends View {
    private int filledColor = Color.BLACK;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSwatch(Context context) {
        super(context);
        init();
    }

    public ColorSwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        if (getTag() instanceof String) {
            try {
                filledColor = Color.parseColor((String) getTag());
            } catch (IllegalArgumentException e) {
                filledColor = Color.BLACK;
            }
        }
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() * 2;
        fillPaint.setColor(filledColor);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (isSelected()) {
            canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth() * 1.5f, ringPaint);
        }
    }
}
