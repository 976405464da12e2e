package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.element.PaintElement;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Places text: a tap on empty page starts a new text there and opens the text editor; a tap on
 * the selected text edits it, and a drag moves it.
 */
public class TextDrawer extends BaseDrawer<PaintElement> {
    private final PointF lastPoint = new PointF();
    private boolean moving = false;
    private boolean moved = false;

    @Override
    public TouchResult onTouch(MotionEvent event) {
        touchResult.intercept = true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                moving = element != null && element.isHit(new PointF(x, y));
                lastPoint.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving && event.getPointerCount() == 1) {
                    float slop = AnnotationManager.getInstance().getDensity() * 4;
                    if (moved || Math.abs(x - lastPoint.x) > slop || Math.abs(y - lastPoint.y) > slop) {
                        moved = true;
                        element.moveBy(x - lastPoint.x, y - lastPoint.y);
                        lastPoint.set(x, y);
                        updateTouchResult();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moving) {
                    if (!moved) {
                        selectCallback.onTextElementTapped(element);
                    }
                    touchResult.select = true;
                    updateTouchResult();
                } else {
                    if (element != null) {
                        selectCallback.clearSelection();
                        break;
                    }
                    if (bounds != null && !inBounds(event)) {
                        break;
                    }
                    if (layerHost != null && layerHost.hitTest(x, y)) {
                        break;
                    }
                    element = createText(x, y);
                    touchResult.select = true;
                    updateTouchResult();
                    selectCallback.onTextElementTapped(element);
                }
                moving = false;
                break;
        }
        return touchResult;
    }

    private PaintElement createText(float x, float y) {
        PaintElement text = new PaintElement(ShapeDrawTool.Text);
        applyStyle(text);
        if (shapeType != null) {
            if (shapeType.textColor != null) {
                text.setStrokeColor(shapeType.textColor);
            }
            if (shapeType.fontSize > 0) {
                text.setFontSize(shapeType.fontSize);
            }
            text.setFontFamily(shapeType.fontFamily);
        }
        if (text.getStrokeColor() == null) {
            text.setStrokeColor(Color.BLACK);
        }
        if (text.getFontSize() <= 0) {
            text.setFontSize(AnnotationManager.getInstance().getDensity() * 16);
        }
        text.setCorners(x, y, x, y);
        text.setUnlocked(true);
        return text;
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
        return moved;
    }
}
