package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Shows the text of a bubble in the bubble's style, outlined when it has a stroke.
 */
public class BubbleTextView extends android.view.View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean hasStroke;
    private String[] lines = new String[0];

    public BubbleTextView(Context context, Integer textColor, float textSize, Integer strokeColor, float strokeSize,
                          Typeface typeface) {
        super(context);
        fillPaint.setColor(textColor != null ? textColor : Color.BLACK);
        fillPaint.setTextSize(textSize);
        fillPaint.setTypeface(typeface);
        strokePaint.set(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeSize);
        strokePaint.setColor(strokeColor != null ? strokeColor : Color.TRANSPARENT);
        hasStroke = strokeColor != null && strokeSize > 0;
    }

    public void setText(String text) {
        lines = text == null ? new String[0] : text.split("\n");
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, fillPaint.measureText(line));
        }
        float pad = strokePaint.getStrokeWidth() * 2;
        int w = (int) Math.ceil(width + pad + getPaddingLeft() + getPaddingRight());
        int h = (int) Math.ceil(fillPaint.getFontSpacing() * lines.length + pad + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = strokePaint.getStrokeWidth();
        float y = getPaddingTop() + pad - fillPaint.ascent();
        for (String line : lines) {
            float x = getPaddingLeft() + pad;
            if (hasStroke) {
                canvas.drawText(line, x, y, strokePaint);
            }
            canvas.drawText(line, x, y, fillPaint);
            y += fillPaint.getFontSpacing();
        }
    }
}
