/*
 * Declares what the layer needs from a drawer for one kind of element. That covers setup calls
 * that hand over bounds, field type, style, callbacks and the layer host; queries about the
 * current element; and handlers for touch, scale and rotate gestures. BaseDrawer gives a default
 * for every method declared here except onTouch.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.binder.ui.annotation.pageview.base.DrawerBase;
import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;
import com.belrazo.binder.ui.annotation.pageview.tool.LayerTool;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.ElementSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.LayerHost;
import com.belrazo.binder.ui.annotation.pageview.layer.selection.SignDrawCallback;

/**
 * The drawer is the working horse of annotation, implemented by dedicated class for each
 * type of element.
 */
public interface Drawer extends DrawerBase {

    /* drawer layout and setup */
    void onLayout(int left, int top, int width, int height);

    /* element drawing */
    void draw(Canvas canvas);

    void setBounds(RectF bounds);

    void setElement(ElementInfo element);

    ElementInfo getElement();

    void setShapeType(ShapeType shapeType);

    void setCommentListener(CommentSelectListener listener);

    void setLayerTool(LayerTool layerTool);

    void setSelectCallback(ElementSelectCallback selectCallback);

    void setSignCallback(SignDrawCallback callback);

    /**
     * BaseDrawer stores this value as fieldType, and SignFieldDrawer.onLayout uses it to choose
     * the element class.
     */
    void setFieldType(int mode);

    void setLayerHost(LayerHost host);

    boolean hasElement();

    boolean canDrag(float x, float y);

    boolean canScale();

    boolean contains(float x, float y);

    boolean isDragging();

    void clearElement();

    void reset();

    /**
     * Implementations return their shared TouchResult after the event; SignFieldDrawer returns
     * null in modes it does not handle.
     */
    TouchResult onTouch(MotionEvent event);

    boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY);

    boolean onRotate(int rotationX);
}
