package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal bar with its value written across it: in one colour over the empty part and in the
 * inverse colour over the filled part, so that it reads over both. The value counts from a
 * minimum to a maximum of its own, such as bytes of storage.
 */
public class InvertedTextProgressbar extends ProgressBar {
    private static final String TAG = "InvertedTextProgressbar";
    private static final int SCALE = 10000;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textInvertedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long minProgress;
    private long maxProgress = SCALE;
    private long progressValue;
    /**
     * The text across the bar; null shows the value.
     */
    private String text;

    public InvertedTextProgressbar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    public InvertedTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMax(SCALE);
        float size = 12 * getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(size);
        textPaint.setColor(0xFF424242);
        textInvertedPaint.setTextSize(size);
        textInvertedPaint.setColor(Color.WHITE);
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextInvertedPaint() {
        return textInvertedPaint;
    }

    public void setMinProgress(long minProgress) {
        this.minProgress = minProgress;
        setProgress(progressValue);
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        setProgress(progressValue);
    }

    /**
     * Writes the text across the bar, e.g. "1.2 GB of 5 GB"; null writes the value.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * @param value between the minimum and the maximum; the bar clamps it.
     */
    public void setProgress(long value) {
        progressValue = value;
        long range = Math.max(1, maxProgress - minProgress);
        long clamped = Math.max(minProgress, Math.min(maxProgress, value));
        super.setProgress((int) ((clamped - minProgress) * SCALE / range));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = this.text != null ? this.text : String.valueOf(progressValue);
        float x = textPaint.getTextAlign() == Paint.Align.RIGHT ? getWidth() - getPaddingRight()
                : textPaint.getTextAlign() == Paint.Align.CENTER ? getWidth() / 2f : getPaddingLeft();
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        float filled = getWidth() * (float) getProgress() / SCALE;
        canvas.save();
        canvas.clipRect(filled, 0, getWidth(), getHeight());
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, 0, filled, getHeight());
        canvas.drawText(text, x, y, textInvertedPaint);
        canvas.restore();
    }
}
