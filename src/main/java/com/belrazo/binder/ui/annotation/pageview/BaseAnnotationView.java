package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PageLayer;
import com.belrazo.binder.ui.annotation.pageview.tools.LayerTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of an annotation view: it holds the page layers, sees every touch first through
 * handleTouch, and turns two-finger gestures into scaling and rotating of the edited element.
 */
public abstract class BaseAnnotationView extends FrameLayout {

    /**
     * The page layers, which follow the page size.
     */
    protected final List<PageLayer> meet = new ArrayList<>();

    /**
     * True while a tool draws or edits; touches then go to the draw layer.
     */
    protected boolean annotating = false;

    private RectF bounds;
    private float lastSpan;
    private float lastAngle;
    private boolean gestureStarted;

    public BaseAnnotationView(Context context) {
        super(context);
    }

    public BaseAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseAnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handleTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sees every touch before the layers; true consumes it. The base keeps track of two-finger
     * gestures and consumes nothing.
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            gestureStarted = false;
        } else if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() <= 2) {
            gestureStarted = false;
        }
        return false;
    }

    /**
     * Scales and rotates the edited element by the change of span and angle between two fingers.
     */
    protected void processGesture(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float span = (float) Math.hypot(dx, dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float focusX = (event.getX(0) + event.getX(1)) / 2;
        float focusY = (event.getY(0) + event.getY(1)) / 2;
        if (!gestureStarted || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            gestureStarted = true;
            lastSpan = span;
            lastAngle = angle;
            return;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || lastSpan == 0) {
            return;
        }
        float factor = span / lastSpan;
        int rotation = Math.round(angle - lastAngle);
        for (PageLayer layer : meet) {
            if (layer instanceof LayerTool) {
                LayerTool tool = (LayerTool) layer;
                if (factor != 1f) {
                    tool.onScale(focusX, focusY, factor, factor);
                }
                if (rotation != 0) {
                    tool.onRotate(rotation);
                }
            }
        }
        lastSpan = span;
        if (rotation != 0) {
            lastAngle = angle;
        }
    }

    public abstract boolean selectByPoint(float x, float y);

    public abstract void removeElementById(String id);

    public abstract boolean hasElements();

    public abstract void onElementSelected(ElementInfo element);

    public abstract void clearSelection();

    /**
     * A tap that no element took: true when an element was selected there.
     */
    public boolean hitTest(float x, float y) {
        return selectByPoint(x, y);
    }

    public void deleteElement(String id) {
        removeElementById(id);
    }

    public boolean isSelected() {
        return hasElements();
    }

    public void setElement(ElementInfo element) {
        onElementSelected(element);
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Pans the page.
     */
    public void moveBy(float dx, float dy) {
        for (PageLayer layer : meet) {
            if (layer instanceof BackgroundLayer) {
                ((BackgroundLayer) layer).panBy(dx, dy);
            }
        }
    }

    public boolean onTouchDown(float x, float y) {
        return false;
    }

    public boolean onTouchUp(float x, float y) {
        return false;
    }

    public boolean onTouchMove(float x, float y) {
        return false;
    }

    public boolean onScroll(float startX, float startY, float dx, float dy) {
        return false;
    }

    /**
     * The page went back to its fitted zoom: the selection ends.
     */
    public void onReset() {
        clearSelection();
    }

    public void onFinish() {
        clearSelection();
    }

    /**
     * A tap on the page outside annotation is a click on this view.
     */
    public boolean onTapPage(int contentType) {
        if (!annotating) {
            return performClick();
        }
        return false;
    }
}
