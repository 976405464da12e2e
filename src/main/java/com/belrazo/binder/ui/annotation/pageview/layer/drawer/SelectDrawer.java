package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.element.ElementInfo;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The select tool: a tap selects the element under it and a second tap runs its action; a drag
 * on empty page selects the elements within the dragged rectangle; a drag on the selection moves
 * it.
 */
public class SelectDrawer extends BaseDrawer<ElementInfo> {
    private final List<ElementInfo> elements = new ArrayList<>();
    private final PointF downPoint = new PointF();
    private final PointF lastPoint = new PointF();
    private RectF band;
    private boolean moving = false;
    private boolean moved = false;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectDrawer() {
        bandPaint.setStyle(Paint.Style.STROKE);
        bandPaint.setColor(Color.GRAY);
        bandPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setElements(List<ElementInfo> list) {
        elements.clear();
        if (list != null) {
            for (ElementInfo e : list) {
                e.setSelected(true);
                elements.add(e);
            }
        }
    }

    public List<ElementInfo> getElements() {
        return elements;
    }

    private boolean hitsSelection(float x, float y) {
        PointF point = new PointF(x, y);
        if (element != null && element.isHit(point)) {
            return true;
        }
        for (ElementInfo e : elements) {
            if (e.isHit(point)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TouchResult onTouch(MotionEvent event) {
        touchResult.intercept = true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x, y);
                lastPoint.set(x, y);
                moved = false;
                moving = hitsSelection(x, y);
                band = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    break;
                }
                float slop = AnnotationManager.getInstance().getDensity() * 4;
                if (!moved && Math.abs(x - downPoint.x) < slop && Math.abs(y - downPoint.y) < slop) {
                    break;
                }
                moved = true;
                if (moving) {
                    float dx = x - lastPoint.x;
                    float dy = y - lastPoint.y;
                    if (element != null) {
                        element.moveBy(dx, dy);
                    }
                    for (ElementInfo e : elements) {
                        e.moveBy(dx, dy);
                    }
                } else {
                    band = new RectF(Math.min(downPoint.x, x), Math.min(downPoint.y, y),
                            Math.max(downPoint.x, x), Math.max(downPoint.y, y));
                }
                lastPoint.set(x, y);
                touchResult.invalidate = true;
                touchResult.dirtyRect = null;
                break;
            case MotionEvent.ACTION_UP:
                if (band != null) {
                    RectF rect = band;
                    band = null;
                    if (element != null || !elements.isEmpty()) {
                        selectCallback.clearSelection();
                    }
                    selectCallback.selectInRect(rect);
                } else if (!moved) {
                    if (moving && element != null) {
                        selectCallback.onElementTapped();
                    } else if (!moving) {
                        if (element != null || !elements.isEmpty()) {
                            selectCallback.clearSelection();
                        }
                        if (layerHost != null) {
                            layerHost.hitTest(x, y);
                        }
                    }
                }
                touchResult.select = element != null || !elements.isEmpty();
                touchResult.invalidate = true;
                touchResult.dirtyRect = null;
                moving = false;
                break;
        }
        return touchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ElementInfo e : elements) {
            e.prepare();
            e.render(canvas);
        }
        if (band != null) {
            bandPaint.setStrokeWidth(AnnotationManager.getInstance().getDensity());
            canvas.drawRect(band, bandPaint);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null || !elements.isEmpty();
    }

    @Override
    public boolean canDrag(float x, float y) {
        return hitsSelection(x, y);
    }

    @Override
    public boolean contains(float x, float y) {
        return hitsSelection(x, y);
    }

    @Override
    public boolean isDragging() {
        return moved;
    }

    @Override
    public void clearElement() {
        super.clearElement();
        elements.clear();
    }

    @Override
    public void reset() {
        super.reset();
        elements.clear();
        band = null;
    }
}
