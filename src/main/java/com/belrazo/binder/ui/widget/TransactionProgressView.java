package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;

/**
 * A ring that fills as the steps of a transaction are done, in the colour of its state.
 */
public class TransactionProgressView extends View {
    private static final String TAG = "TransactionProgressView";

    public enum Status {
        PROGRESS, DONE, CANCEL,
        /**
         * The transaction waits on someone else: the ring is drawn in the track's grey.
         */
        DISABLE
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxNum;
    private int progressNum;
    private int startAngle = -90;
    private Status status = Status.PROGRESS;

    public TransactionProgressView(Context context) {
        super(context);
        init();
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransactionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(getResources().getColor(R.color.mx_transaction_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setStatus(Status.PROGRESS);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    /**
     * @param startAngle where the ring starts, in degrees clockwise from three o'clock.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status == null ? Status.PROGRESS : status;
        int color;
        switch (this.status) {
            case DONE:
                color = R.color.mx_transaction_done;
                break;
            case CANCEL:
                color = R.color.mx_transaction_canceled;
                break;
            case DISABLE:
                color = R.color.mx_action_bar_button_disabled;
                break;
            default:
                color = R.color.mx_transaction_progress;
                break;
        }
        progressPaint.setColor(getResources().getColor(color));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (maxNum > 0) {
            float sweep = 360f * Math.min(progressNum, maxNum) / maxNum;
            canvas.drawArc(oval, startAngle, sweep, false, progressPaint);
        }
    }
}
