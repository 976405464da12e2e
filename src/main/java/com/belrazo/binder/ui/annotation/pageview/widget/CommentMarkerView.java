package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.util.DimensionUtil;

/**
 * The marker of a position comment on a page: a pin in the branding color with the comment's
 * number, or an empty pin for the comment being created.
 */
public class CommentMarkerView extends android.view.View {
    /**
     * The marker color, set from the branding color.
     */
    public static int color = Color.parseColor("#5392FF");

    private final long sequence;
    private final boolean numbered;
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CommentMarkerView(Context context, long sequence) {
        this(context, sequence, true);
    }

    public CommentMarkerView(Context context, long sequence, boolean numbered) {
        super(context);
        this.sequence = sequence;
        this.numbered = numbered;
        size = DimensionUtil.dpToPx(context, 40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(size * 0.35f);
        textPaint.setFakeBoldText(true);
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) * 0.38f;
        float cx = w / 2;
        float cy = radius + h * 0.05f;
        pinPaint.setColor(color);
        pinPaint.setStyle(numbered ? Paint.Style.FILL : Paint.Style.STROKE);
        pinPaint.setStrokeWidth(size * 0.06f);
        Path pin = new Path();
        pin.addCircle(cx, cy, radius, Path.Direction.CW);
        pin.moveTo(cx - radius * 0.5f, cy + radius * 0.85f);
        pin.lineTo(cx, h * 0.98f);
        pin.lineTo(cx + radius * 0.5f, cy + radius * 0.85f);
        pin.close();
        canvas.drawPath(pin, pinPaint);
        if (numbered) {
            canvas.drawText(String.valueOf(sequence), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
