package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.Observable;
import java.util.Observer;

/**
 * A pen colour of the drawing tools: a dot of the colour, as large as the pen's stroke. It
 * follows the stroke size that the tools announce.
 */
public class ColorButton extends ImageButton implements Observer {
    private static final String TAG = "ColorButton";
    private static final int MIN_DOT_PX = 6;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize = 4;

    public ColorButton(Context context) {
        super(context);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFF9E9E9E);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        this.filledColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        this.strokeSize = size;
        invalidate();
    }

    /**
     * The tools announce a new stroke size, as an Integer.
     */
    @Override
    public void update(Observable observable, Object size) {
        if (size instanceof Integer) {
            setStrokeSize((Integer) size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(max, Math.max(MIN_DOT_PX, strokeSize * getResources().getDisplayMetrics().density) / 2f + MIN_DOT_PX);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (isSelected()) {
            canvas.drawCircle(cx, cy, max - ringPaint.getStrokeWidth(), ringPaint);
        }
    }
}
