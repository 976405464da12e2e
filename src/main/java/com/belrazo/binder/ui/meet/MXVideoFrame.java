package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The place on a meet screen that the meet's video window is shown in. A tap on it is reported
 * to its listener.
 */
public class MXVideoFrame extends FrameLayout {

    /**
     * Told when the frame is tapped.
     */
    public interface OnEventListener {
        void onEvent(MXVideoFrame frame);
    }

    private OnEventListener listener;
    private final GestureDetector tapDetector;

    public MXVideoFrame(Context context) {
        this(context, null);
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onEvent(MXVideoFrame.this);
                }
                return true;
            }
        });
        // takes the finger down, so that the rest of the tap comes to it
        setClickable(true);
    }

    /**
     * Starts the frame empty; the meet's video window is put in when presenting video shows.
     */
    public void initialize() {
        removeAllViews();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * Watches the touches on their way to the video window without taking them from it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        tapDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
