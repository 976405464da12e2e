/*
 * A FrameLayout that reports single taps anywhere inside it, including over its children, to one
 * MotionEventListener, while still delivering every touch to its children as usual.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.SdkDelegate;

public class LiveMeetFragmentContainer extends FrameLayout {

    private static final String TAG = "LiveMeetFragmentContainer";
    private MotionEventListener motionEventListener;

    /**
     * Gesture detector for tap detecting
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(
            SdkDelegate.getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // onSingleTapConfirmed fires only once the double-tap timeout passes with no second
            // tap, so a double tap reports nothing here.
            if (motionEventListener != null) {
                motionEventListener.onSingleTap();
            }
            return false;
        }
    });

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setMotionEventListener(MotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the detector first, in dispatchTouchEvent rather than onTouchEvent,
        // so taps are seen even when a child consumes them; the detector's result is ignored and
        // normal dispatch always follows.
        gestureDetector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    public interface MotionEventListener {

        void onSingleTap();
    }
}
