/*
 * Holds the state every drawer shares: the current element, style values copied onto new elements,
 * the callbacks and layer host handed in through setters, the page bounds, and one TouchResult
 * that touch handlers fill in and return. Subclasses call updateTouchResult after changing an
 * element, so the host learns that a redraw is due and which rectangle is dirty. They call
 * applyStyle when they create an element. The setters only store references, so they must run
 * before the touch, draw or layout paths that read them.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.element.ElementInfo;
import com.annotation.element.PaintElement;
import com.annotation.element.SvgAudioElement;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tool.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.LayerHost;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.SignDrawCallback;

/**
 * Base drawer class implementing the logic shared by all drawers.
 */
abstract public class BaseDrawer<T extends ElementInfo> implements Drawer {
    /**
     * The element being edited, or null; setElement stores it through an unchecked cast to T.
     */
    protected T element;

    /**
     * Optional second element whose dirty rect updateTouchResult merges into the result.
     */
    protected ElementInfo linkedElement;
    /**
     * Stays -1 until setFieldType is called.
     */
    protected int fieldType = -1;
    protected Integer strokeColor = Color.BLUE;
    protected Integer fillColor = null;
    protected float strokeWidth = 3f;
    protected float fontSize;
    protected ShapeType shapeType;
    /**
     * One instance per drawer, reused for every event, so any value a handler does not reset
     * carries into the next result.
     */
    protected TouchResult touchResult = new TouchResult();
    protected boolean enabled = true;
    /**
     * Page area tested by inBounds; null until setBounds is called.
     */
    protected RectF bounds;

    protected CommentSelectListener commentListener;
    protected LayerTool layerTool;
    protected ElementSelectCallback selectCallback;
    protected SignDrawCallback signDrawCallback;
    protected LayerHost layerHost;

    @Override
    public void draw(Canvas canvas) {
        // Prepares the element on every frame before drawing it.
        if (element != null) {
            element.prepare();
            element.draw(canvas);
        }
    }

    @Override
    public void setElement(ElementInfo element) {
        // prepare runs on the incoming element first, so element must not be null.
        element.prepare();
        // Replacing an existing element clears the current selection through the callback, when
        // one is set.
        if (this.element != null) {
            if (selectCallback!=null)
                selectCallback.clearSelection();
        }
        this.element = (T) element;
    }

    @Override
    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public void setLayerTool(LayerTool layerTool) {
        this.layerTool = layerTool;
    }

    @Override
    public void setSelectCallback(ElementSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setLayerHost(LayerHost layerHost) {
        this.layerHost = layerHost;
    }

    @Override
    public void setSignCallback(SignDrawCallback callback) {
        this.signDrawCallback = callback;
    }

    @Override
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public void onLayout(int left, int top, int width, int height) {
    }

    @Override
    public void setCommentListener(CommentSelectListener listener) {
        this.commentListener = listener;
    }

    @Override
    public void clearElement() {
        // Drops only the element; unlike reset, it leaves enabled unchanged.
        this.element = null;
    }

    @Override
    public void setStrokeColor(Integer color) {
        this.strokeColor = color;
    }

    @Override
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    @Override
    public void setFillColor(Integer color) {
        this.fillColor = color;
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    /**
     * The defaults below report no element and no drag, scale, hit or dragging state; subclasses
     * override the ones they support.
     */
    @Override
    public boolean hasElement() {
        return false;
    }

    @Override
    public boolean canDrag(float x, float y) {
        return false;
    }

    @Override
    public boolean canScale() {
        return false;
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public boolean isDragging() {
        return false;
    }


    @Override
    public ElementInfo getElement() {
        return element;
    }


    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        return false;
    }

    @Override
    public boolean onRotate(int rotationX) {
        return false;
    }


    @Override
    public void reset() {
        // Clears the element and re-enables the drawer; style, listeners and bounds stay as they
        // are.
        element = null;
        enabled = true;
    }

    /**
     * bounds must have been set; a null bounds throws NullPointerException.
     */
    protected boolean inBounds(MotionEvent event) {
        return bounds.contains(event.getX(), event.getY());
    }

    /**
     * Marks the result for redraw and interception and sets dirtyRect to the element's dirty rect,
     * widened to cover linkedElement when there is one. With no element, dirtyRect keeps its
     * previous value.
     */
    protected void updateTouchResult() {
        touchResult.invalidate = true;
        touchResult.intercept = true;

        if (element != null) {
            touchResult.dirtyRect = element.getDirtyRect();
            if (linkedElement != null) {
                touchResult.dirtyRect.union(linkedElement.getDirtyRect());
            }
        }
    }

    /**
     * Copies the drawer's stroke colour, stroke width and fill onto an element. Font size goes
     * only to PaintElement and SvgAudioElement, each through its own setter.
     */
    protected void applyStyle(ElementInfo element) {
        element.setStrokeColor(strokeColor);
        element.setStrokeWidth(strokeWidth);
        element.setFillColor(fillColor);
        if (element instanceof PaintElement) {
            ((PaintElement) element).setFontSize(fontSize);
        }
        if( element instanceof SvgAudioElement){
           ((SvgAudioElement)element).setFontSize(fontSize);
        }
    }

    /**
     * Writes the event's x and y into the given point in place, so callers keep reusing their
     * PointF fields.
     */
    protected void setPoint(PointF point, MotionEvent event) {
        point.x = event.getX();
        point.y = event.getY();
    }
}
