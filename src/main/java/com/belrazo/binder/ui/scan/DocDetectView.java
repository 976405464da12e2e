/*
 * Overlay that outlines a detected document as a closed four-sided shape and can show a text label
 * in a separate TextView. show() makes both visible, stores the outline and a color resource, and
 * requests a redraw; hide() makes both gone but keeps the last outline. onDraw resolves the color
 * resource on each pass and draws the stored segments with an anti-aliased stroke BORDER_WIDTH dp
 * wide.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;

public class DocDetectView extends View {

    /**
     * Stroke width in dp; init converts it to pixels, so at density 2.0 the stroke is 6 px.
     */
    private static final int BORDER_WIDTH = 3;

    private float mDensity;
    private Paint mPaint;
    /**
     * Holds a color resource id, not a color value; onDraw resolves it through getResources().
     */
    private int mColor;
    /**
     * Segment endpoints in x0, y0, x1, y1 groups as Canvas.drawLines expects, or null when nothing
     * is drawn.
     */
    private float[] mPoints;
    /**
     * Optional label; while null, show and hide affect only this view.
     */
    private TextView mTextView;

    public DocDetectView(Context context) {
        super(context);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DocDetectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints != null) {
            mPaint.setColor(getResources().getColor(mColor));
            canvas.drawLines(mPoints, mPaint);
        }
    }

    void setTextView(TextView textView) {
        mTextView = textView;
    }

    /**
     * Points must already be in this view's coordinates; null clears the outline so onDraw draws
     * nothing.
     */
    void show(Point[] viewPoints, int color, String text) {
        setVisibility(VISIBLE);
        mapPoints(viewPoints);
        mColor = color;
        if (mTextView != null) {
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(text);
        }
        invalidate();
    }

    void hide() {
        setVisibility(GONE);
        if (mTextView != null) {
            mTextView.setVisibility(GONE);
        }
    }

    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mColor = R.color.color_white;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(BORDER_WIDTH));
    }

    private float dp2px(float dp) {
        return dp * mDensity;
    }

    // each point starts a line to the next one, closing the quadrilateral
    private void mapPoints(Point[] viewPoints) {
        if (viewPoints == null) {
            mPoints = null;
            return;
        }
        // The 16-float buffer, four segments of four coordinates each, is allocated once and
        // reused on later calls.
        if (mPoints == null) {
            mPoints = new float[16];
        }
        // For corners A, B, C, D this fills AB, BC, CD, DA; at i = 3 the modulo reads
        // viewPoints[0] as the end point.
        for (int i = 0; i < viewPoints.length; i++) {
            mPoints[4 * i] = viewPoints[i].x;
            mPoints[4 * i + 1] = viewPoints[i].y;
            mPoints[4 * i + 2] = viewPoints[(i + 1) % 4].x;
            mPoints[4 * i + 3] = viewPoints[(i + 1) % 4].y;
        }
    }

}
