package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.element.PaintElement;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Shared drawing of the painted shapes: a press on empty page starts a new shape that the drag
 * draws; a press on the selected shape moves it, and a press on one of its handles resizes it.
 */
abstract public class PaintDrawer extends BaseDrawer<PaintElement> {
    private final PointF lastPoint = new PointF();
    private boolean drawing = false;
    private boolean moving = false;
    private boolean resizing = false;

    protected abstract ShapeDrawTool getTool();

    protected PaintElement createElement(float x, float y) {
        PaintElement shape = new PaintElement(getTool());
        applyStyle(shape);
        if (usesPoints()) {
            shape.addPoint(x, y);
            shape.addPoint(x, y);
        } else {
            shape.setCorners(x, y, x, y);
        }
        shape.setUnlocked(true);
        return shape;
    }

    protected boolean usesPoints() {
        ShapeDrawTool tool = getTool();
        return tool == ShapeDrawTool.Line || tool == ShapeDrawTool.ArrowLine || tool == ShapeDrawTool.Points
                || tool == ShapeDrawTool.Highlight;
    }

    protected void extend(float x, float y) {
        if (getTool() == ShapeDrawTool.Points || getTool() == ShapeDrawTool.Highlight) {
            element.addPoint(x, y);
        } else if (usesPoints()) {
            element.addPoint(x, y);
        } else {
            PointF start = element.getPathPoints().isEmpty() ? null : element.getPathPoints().get(0);
            element.setCorners(start.x, start.y, x, y);
        }
        element.rebuildPath();
    }

    @Override
    public TouchResult onTouch(MotionEvent event) {
        touchResult.intercept = true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchResult.select = false;
                drawing = moving = resizing = false;
                if (element != null && element.isOnResizeHandle(new PointF(x, y))) {
                    resizing = true;
                } else if (element != null && element.isHit(new PointF(x, y))) {
                    moving = true;
                } else {
                    if (element != null) {
                        selectCallback.clearSelection();
                    }
                    if (bounds != null && !inBounds(event)) {
                        touchResult.intercept = false;
                        return touchResult;
                    }
                    element = createElement(x, y);
                    if (!usesPoints()) {
                        element.getPathPoints().add(new PointF(x, y));
                    }
                    drawing = true;
                }
                lastPoint.set(x, y);
                updateTouchResult();
                break;
            case MotionEvent.ACTION_MOVE:
                if (element == null || event.getPointerCount() > 1) {
                    break;
                }
                if (drawing) {
                    extend(x, y);
                } else if (moving) {
                    element.moveBy(x - lastPoint.x, y - lastPoint.y);
                } else if (resizing && (bounds == null || inBounds(event))) {
                    element.resizeTo(x, y);
                }
                lastPoint.set(x, y);
                updateTouchResult();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (element != null && drawing) {
                    if (!usesPoints()) {
                        element.getPathPoints().clear();
                    }
                    float min = AnnotationManager.getInstance().getDensity() * 2;
                    if (element.getBounds().width() < min && element.getBounds().height() < min && !usesPoints()) {
                        element = null;
                        touchResult.invalidate = true;
                        break;
                    }
                    element.setModified(true);
                }
                if (element != null) {
                    touchResult.select = true;
                    if (commentListener != null) {
                        commentListener.onElementChanged(element.getBounds(), getTool(), drawing);
                    }
                }
                drawing = moving = resizing = false;
                updateTouchResult();
                break;
        }
        return touchResult;
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public boolean canDrag(float x, float y) {
        return element != null && element.isHit(new PointF(x, y));
    }

    @Override
    public boolean contains(float x, float y) {
        return element != null && element.isInside(x, y);
    }

    @Override
    public boolean isDragging() {
        return drawing || moving || resizing;
    }
}
