package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An edit field whose text can have an outline, as bubble text has.
 */
public class OutlinedEditText extends EditText {
    private Integer outlineColor;
    private float strokeWidth;
    private int fontColor;
    private boolean drawingOutline;

    public OutlinedEditText(Context context) {
        super(context);
        fontColor = getCurrentTextColor();
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontColor = getCurrentTextColor();
    }

    public OutlinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fontColor = getCurrentTextColor();
    }

    public void setFontColor(int color) {
        fontColor = color;
        setTextColor(color);
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineColor != null && strokeWidth > 0) {
            Paint paint = getPaint();
            Paint.Style style = paint.getStyle();
            float width = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            drawingOutline = true;
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(style);
            paint.setStrokeWidth(width);
            setTextColor(fontColor);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }

    /**
     * The color swaps made while drawing the outline do not ask for another draw.
     */
    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }
}
