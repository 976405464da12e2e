/*
 * A sign field that takes one of two forms, depending on the annotation mode and its value. While
 * isSignature holds, it hands bounds, drawing, handles and movement to an SvgSignElement, which it
 * clones on load or builds on first draw. Otherwise it draws as a plain field through its parent.
 * Moves and resizes keep both forms in step, and they first check the manager's valid region,
 * rejecting any change that would leave it. Resizing keeps the field's aspect ratio and
 * accumulates a scale factor that it passes on to the shape.
 */
package com.annotation.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignFieldDrawer;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignElement extends FieldElement {
    /**
     * Product of every accepted resize ratio; it starts at 1.
     */
    private float scaleFactor = 1f;

    public SignElement() {
        super();
        signable = true;
    }

    @Override
    public void loadFrom(ElementInfo ei) {
        super.loadFrom(ei);
        signable = true;
        if (ei.svgElement != null) {
            try {
                // Cloning gives this field its own shape, so its moves and resizes do not reach
                // the source element's shape.
                svgElement = (SvgSignElement) ei.svgElement.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "Error when clone element", e);
            }
        }
    }

    @Override
    protected Paint getFieldPaint() {
        if (fieldPaint == null) {
            fieldPaint = new Paint();
            fieldPaint.setAntiAlias(true);
            fieldPaint.setStyle(Paint.Style.FILL);
            fieldPaint.setColor(Color.TRANSPARENT);
        }

        // The colour is set in only two cases. For the current user's empty field, the paint keeps
        // its last colour, which is transparent when the paint is first created.
        if (isCurrentUser(getOwnerId()) && hasText()) {
            fieldPaint.setColor(Color.parseColor("#ffffff"));
        } else if (!isCurrentUser(getOwnerId())) {
            fieldPaint.setColor(Color.parseColor("#969699"));
        }

        return fieldPaint;
    }

    @Override
    public void drawContent(Canvas canvas) {

        if (isSignature()) {
            if (svgElement == null) {
                createSvgElement();
            }
            // In mode 2, another owner's signature shape is skipped entirely.
            if (AnnotationManager.getInstance().getMode() == 2 && !isSameOwner()) {
                return;
            }
            svgElement.drawContent(canvas);
        } else {
            // Marks the plain field active in mode 2 for its owner and in mode 4 for anyone.
            // Nothing here clears it again.
            if (AnnotationManager.getInstance().getMode() == 2) {
                if (isSameOwner()) {
                    active = true;
                }
            } else if (AnnotationManager.getInstance().getMode() == 4) {
                active = true;
            }
            super.drawContent(canvas);
        }
    }

    @Override
    public void drawSelection(Canvas canvas) {
        if (isSignature()) {
            svgElement.drawSelection(canvas);
        } else {
            showBorder = true;
            super.drawSelection(canvas);

            drawHandles(canvas);
        }
    }

    @Override
    public RectF getBounds() {
        if (isSignature() && svgElement != null) {
            return svgElement.getBounds();
        } else {
            return new RectF(left, top, width + left, height + top);
        }
    }

    /**
     * The shape of an empty field holds a box of its own, the field's bounds, and moves with it
     * between page and view.
     */
    @Override
    public void applyMatrix(Matrix matrix) {
        super.applyMatrix(matrix);
        if (svgElement != null) {
            svgElement.applyMatrix(matrix);
        }
    }

    @Override
    public void moveBy(float dX, float dY) {
        // The candidate box is the field's size at the moved position. If a valid region exists
        // and does not contain it, neither the field nor the shape moves.
        RectF rectF = new RectF(left + dX, top + dY, fieldWidth + left + dX, fieldHeight + top + dY);
        if (AnnotationManager.getInstance().getValidRegion() != null
                && !AnnotationManager.getInstance().getValidRegion().contains(rectF)) {
            return; // outside valid region
        }
        if (isSignature()) {
            if (svgElement != null)
                svgElement.offsetBy(dX, dY);
        }
        super.moveBy(dX, dY);
    }

    @Override
    public void moveOrReset(float dX, float dY, boolean isMoveMode) {
        if (isMoveMode) {
            moveBy(dX, dY);
        } else {
            // Outside move mode, the offset skips the valid-region check and is applied to both
            // forms directly.
            if (isSignature()) {
                if (svgElement != null)
                    svgElement.offsetBy(dX, dY);
            }
            super.moveBy(dX, dY);
        }
    }

    @Override
    public List<PointF> getPoints() {
        // A signature returns the shape's handles when the shape exists. Otherwise the field
        // offers one handle at the top-right of its anchor, and none in mode 2.
        if (isSignature()) {
            if (svgElement != null)
                return svgElement.getPoints();
        }
        List<PointF> points = new ArrayList<PointF>();
        if (AnnotationManager.getInstance().getMode() == 2) {
            return points;
        }
        points.add(new PointF(anchorX + width, anchorY));

        return points;
    }

    @Override
    public void resize(float touchX, float touchY) {
        // Drags the top-right handle: mh grows as the touch moves up, and the width is then forced
        // to mh times the old width-to-height ratio v, so the horizontal drag only steers
        // lastTouch.x. For width 200, height 50, top 100 and a touch 10 above lastTouch.y, mh is
        // 60, top becomes 90, width becomes 240 and scaleFactor is multiplied by 1.2.
        float h = top, v = width / height, ot = top + height, w = width - lastTouch.x + touchX, minW, minH, mh = height + lastTouch.y - touchY;
        minW = SignFieldDrawer.DEFAULT_WIDTH * AnnotationManager.getInstance().getScale();
        minH = SignFieldDrawer.DEFAULT_HEIGHT * AnnotationManager.getInstance().getScale();
        if (w < minW) {
            w = minW;
            lastTouch.x = left + w;
        } else {
            lastTouch.x = touchX;
        }

        // Below the scaled minimum height, the bottom edge ot stays fixed and top moves so the
        // height is exactly the minimum.
        if (mh < minH) {
            mh = minH;
            top = ot - mh;
            lastTouch.y = top;
        } else {
            top = touchY;
            lastTouch.y = touchY;
        }

        // keep the aspect ratio of the field
        w = mh * v;
        final RectF ck = new RectF(left, top, left + w, top + mh);
        // A box outside the valid region restores top and the touch anchor, so the next drag
        // starts from the unchanged field.
        if (AnnotationManager.getInstance().getValidRegion() != null
                && !(AnnotationManager.getInstance().getValidRegion().contains(ck))) {
            lastTouch.x = left + width;
            top = h;
            lastTouch.y = top;
            return;
        }

        scaleFactor *= w / width;
        width = w;
        height = mh;
        // fieldWidth and fieldHeight follow the new size because moveBy tests the region with
        // them.
        fieldWidth = width;
        fieldHeight = height;
        lastTouch.x = left + width;
        updateLayout();

        // The shape takes the field's new box and cumulative scale, then rebuilds its path from
        // them.
        if (isSignature()) {
            if (svgElement != null) {
                svgElement.setX(left);
                svgElement.setY(top);
                svgElement.setWidth(fieldWidth);
                svgElement.setHeight(fieldHeight);
                svgElement.setScale(scaleFactor);
                svgElement.rebuildPath();
            }
        }
    }

    protected boolean isSignature() {
        // Mode 1 always counts as a signature. Modes 2 and 3 count only while the value is null,
        // empty or the literal text "null".
        return AnnotationManager.getInstance().getMode() == 1 || (((AnnotationManager.getInstance().getMode() == 3) || (AnnotationManager.getInstance().getMode() == 2)) && (StringUtils.isNullOrEmpty(getValue()) || getValue().equals("null")));
    }

    @Override
    public ShapeDrawTool getShapeDrawTool() {
        return ShapeDrawTool.Sign;
    }

    @Override
    public boolean hasText() {
        return !TextUtils.isEmpty(getValue()) && !getValue().equals("null");
    }

    private static final String TAG = "ad";

    private boolean isSameOwner() {
        // True only in mode 2, when both the owner and the current user resolve to members and
        // those members are equal. A missing member gives false.
        if (AnnotationManager.getInstance().getMode() == 2) {
            Member elOwner = AnnotationManager.getInstance().getMember(getOwnerId());
            Member user = AnnotationManager.getInstance().getCurrentUser();
            if (elOwner != null && user != null && elOwner.equals(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getType() {
        // Type 60 is the value SvgSignElement matches to pick the signature icon.
        return 60;
    }
}
