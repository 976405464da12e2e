/*
 * Places and edits one form field, whose element class (SignElement, InitialsElement, TextElement,
 * BaseTextElement or SvgToggleElement) onLayout picks from fieldType. Touch routing follows the
 * AnnotationManager mode. Mode 1 and sign mode use handleEditTouch to move, resize, select and
 * hit-test. Mode 2 uses handleTapTouch to fill or toggle the field on a tap, and other modes
 * return null. applyContent fills, toggles or reports the field by type, then tells the listener
 * whether the host has a selection. selectCallback, commentListener and layerHost must be set
 * before onLayout.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.annotation.element.BaseTextElement;
import com.annotation.element.InitialsElement;
import com.annotation.element.PaintElement;
import com.annotation.element.SignElement;
import com.annotation.element.SvgResourceElement;
import com.annotation.element.SvgToggleElement;
import com.annotation.element.TextElement;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.page.signature.SignatureUtils;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignFieldDrawer extends BaseDrawer {
    private static final String TAG = "o";
    /**
     * An x of -1 means no press has been recorded, which keeps ACTION_MOVE from moving.
     */
    private PointF pressPoint = new PointF(-1, -1);
    /**
     * Location of the last release that was hit-tested.
     */
    private PointF dragPoint = new PointF();
    /**
     * moving means the press may drag the element, resizing means it landed on the resize handle,
     * and moved means a drag passed the 10 px threshold during this gesture.
     */
    private boolean moving = false;
    private boolean resizing = false;
    private boolean moved = false;
    /**
     * Static, so it is shared by all instances and computed once when the class loads, from the
     * manager scale at that moment; onLayout overwrites fieldWidth each time it runs.
     */
    public static float fieldWidth = AnnotationManager.getInstance().getScale() * 24;
    public static float fieldHeight = AnnotationManager.getInstance().getScale() * 12;
    /**
     * Default field size in field units; times the manager scale it gives view pixels.
     */
    public static final float DEFAULT_WIDTH = 24;
    public static final float DEFAULT_HEIGHT = 12;

    @Override
    public void onLayout(int left, int top, int width, int height) {
        // An unknown fieldType is only logged and leaves element as it was.
        if (fieldType == 60) {
            element = new SignElement();
        } else if (fieldType == 70) {
            element = new InitialsElement();
        } else if (fieldType == 80) {
            element = new TextElement();
        } else if (fieldType == 90) {
            element = new BaseTextElement();
        } else if (fieldType == 100) {
            element = new SvgToggleElement();
        } else {
            Log.e(TAG, "addSignField: unknown fieldType: {}", fieldType);
        }

        // Label font size is manager scale × 13 × selection scale, so 2 × 13 × 1.5 = 39.
        float fontSize = AnnotationManager.getInstance().getScale() * 13 * selectCallback.getScale();
        // Layout aspect ratio times fieldHeight, truncated to an int: width 200 and height 50 with
        // fieldHeight 24 give 96.
        fieldWidth = (int) (1.0f * width / height * fieldHeight);

        if (element instanceof SvgResourceElement) {
            ((SvgResourceElement) element).setX((float) left);
            ((SvgResourceElement) element).setY((float) top);
            // A toggle is laid out square at the given height, and its width/height ratio is kept
            // in metadata as a string. Width 120 and height 30 store "4.0", which ACTION_UP uses
            // to widen the tap area.
            if (fieldType == 100) {
                ((SvgResourceElement) element).setWidth(height);
                Map<String, Object> metaData = new HashMap<>();
                metaData.put("aspect_ratio", "" + (float) width / height);
                ((SvgResourceElement) element).setMetadata(metaData);
            } else {
                ((SvgResourceElement) element).setWidth(width);
            }

            ((SvgResourceElement) element).setHeight(height);
            ((SvgResourceElement) element).updateLayout();
        }

        // text based fields: position, size and text size
        if (element instanceof PaintElement) {
            ((PaintElement) element).setX((float) left);
            ((PaintElement) element).setY(top);
            ((PaintElement) element).setWidth(width);
            ((PaintElement) element).setHeight(height);
            // Type 80 gets a fixed font of manager scale × 16; other text fields take 56% of the
            // height, so height 50 gives 28.
            if (element.getType() == 80) {
                ((PaintElement) element).setFontSize(AnnotationManager.getInstance().getScale()*16);
            } else {
                ((PaintElement) element).setFontSize((float) height * 0.56f);
            }
            ((PaintElement) element).updateLayout();
            // Text-based fields get a stroke width of 0.
            element.setStrokeWidth(0);
        }
        // a new checkbox starts unchecked
        if (element != null && element.getType() == 100) {
            ((SvgToggleElement) element).setChecked(false);
        }

        if (element != null) {
            // The field is initialised and prepared before updateTouchResult reads its dirty rect,
            // and only then is the draw layer invalidated.
            element.initField();
            if (element.getLabel() != null) {
                element.setLabelFontSize(fontSize);
            }
            element.prepare();
            updateTouchResult();
            selectCallback.invalidateDrawLayer();
        }

        // In sign mode a new field is filled at once through applyContent. Otherwise the listener
        // is told the new field's rect and name, with false.
        if (element != null && isSignMode()) {
            applyContent(true);
        } else if (element != null) {
            commentListener.onSignAdded(element.getRect(), element.getName(), false);
        }
        // Runs even when no element was created, so commentListener and layerHost must be set.
        commentListener.setCommentSelected(layerHost.isSelected());
    }

    @Override
    public TouchResult onTouch(MotionEvent event) {
        // Mode 1 and sign mode share the edit handler and mode 2 takes the tap handler; any other
        // mode returns null instead of touchResult.
        if (AnnotationManager.getInstance().getMode() == 1 || isSignMode()) {
            return handleEditTouch(event);

        } else if (AnnotationManager.getInstance().getMode() == 2) {
            return handleTapTouch(event);
        }

        // ignore other modes
        return null;
    }

    /**
     * A press chooses between resize, move and hit test from where it lands. Moves drag past a 10
     * px threshold, or resize to the pointer. A release ends a resize, or else may clear the
     * selection and hit-test depending on whether the element moved.
     */
    private TouchResult handleEditTouch(MotionEvent event) {

        touchResult.intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                if (element != null) {
                    // The resize handle is checked before the inside test, so a handle that
                    // overlaps the element resizes rather than moves.
                    if (element.isOnResizeHandle(new PointF(event.getX(), event.getY()))) {
                        resizing = true;
                        moving = false;
                        touchResult.intercept = true;
                    } else if (element.isInside(event.getX(), event.getY())) {
                        element.setUnlocked(true); // unlock
                        moving = true;
                        resizing = false;
                        touchResult.select = true; // and select
                        updateTouchResult();
                        setPoint(pressPoint, event);
                        touchResult.intercept = true;
                    } else {
                        // hit testing for annotations
                        touchResult.intercept = true;
                        // A press outside the element first asks the host for another annotation
                        // under the point; on a hit, that one is selected and can be dragged
                        // straight away.
                        if (layerHost.hitTest(event.getX(), event.getY())) {
                            touchResult.intercept = true;
                            moving = true;
                            resizing = false;
                            touchResult.select = true; // and select
                            setPoint(pressPoint, event);
                            updateTouchResult();
                            break;
                        }
                        moving = true;
                        // a locked text box is neither moved nor selected
                        if(element.getType() == 90
                                && selectCallback.isTextLayerVisible()){
                            moving = false;
                            touchResult.select = false;
                        }
                        setPoint(pressPoint, event);
                    }
                } else {
                    moving = false;
                    resizing = false;
                    touchResult.select = false;

                    // hit testing for annotation, which may select an element
                    layerHost.hitTest(event.getX(), event.getY());
                    // element is read again after hitTest, so an element assigned during that call
                    // is selected and draggable in the same gesture. In sign mode a type 90 field
                    // is also filled at once.
                    if (element != null) {
                        touchResult.intercept = true;
                        moving = true;
                        resizing = false;
                        touchResult.select = true; // and select
                        setPoint(pressPoint, event);
                        if (isSignMode() && element.getType() == 90) {
                            applyContent(true);
                        }
                        updateTouchResult();
                    } else {
                        touchResult.intercept = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving && event.getPointerCount() == 1 && pressPoint.x != -1 && element != null) {
                    // Movement under 10 px on both axes is ignored and pressPoint is kept, so
                    // small motion accumulates until it passes the threshold. From (100,100), an
                    // event at (105,108) does nothing and one at (105,112) moves by (5,12); that
                    // event then becomes the new reference.
                    if (Math.abs(event.getX() - pressPoint.x) > 10 ||
                            Math.abs(event.getY() - pressPoint.y) > 10) {
                        moved = true;

                        element.moveBy(event.getX() - pressPoint.x, event.getY() - pressPoint.y);
                        setPoint(pressPoint, event);
                        touchResult.select = false;
                        if (isSignMode() && element.getType() == 90) {
                            signDrawCallback.invalidateDrawLayer();
                        }
                        updateTouchResult();
                    }
                }
                // Resizing follows the pointer only while it stays within bounds; in sign mode the
                // sign draw layer is also redrawn.
                if (element != null && resizing && inBounds(event)) {
                    element.resizeTo(event.getX(), event.getY());

                    touchResult.select = false;
                    if (isSignMode()) {
                        signDrawCallback.invalidateDrawLayer();
                    }
                    updateTouchResult();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a resize skips the selection clear and the hit test below.
                if (resizing) {
                    resizing = false;
                    touchResult.select = true;
                    break;
                }
                float x = event.getX();
                // For a toggle, the tap area reaches past the right edge to left + width ×
                // aspect_ratio, or × 3 if no ratio is stored. A release there is moved to right -
                // 1 so it counts as inside. With left 100, right 130 and ratio "4.0" the limit is
                // 220, so x 200 becomes 129.
                if (null != element && element instanceof SvgToggleElement) {
                    RectF rectF = element.getRect();
                    float wdith = rectF.right - rectF.left;
                    if (element.getMetadata() != null && element.getMetadata().containsKey("aspect_ratio")) {
                        wdith = wdith * Float.parseFloat((String) element.getMetadata().get("aspect_ratio"));
                    } else {
                        wdith = wdith * 3;
                    }
                    if (x > rectF.right && x <= rectF.left + wdith) {
                        x = rectF.right - 1;
                    }
                }
                // A release outside the element clears the selection unless the gesture dragged
                // it.
                if (element != null && !element.getRect().contains(x, event.getY()) && !moved) {
                    selectCallback.clearSelection();
                }

                // hit testing for annotation
                if (inBounds(event) && !moving) {
                    // Runs only when the press did not arm moving, and uses the adjusted x, so the
                    // toggle's extended area hit-tests as the toggle.
                    dragPoint.x = x;
                    dragPoint.y = event.getY();
                    layerHost.hitTest(x, event.getY());
                }
                if (element != null) {
                    touchResult.select = true;
                }

                break;
        }

        return touchResult;
    }


    private TouchResult handleTapTouch(MotionEvent event) {
        // Every event is intercepted, but only ACTION_UP acts.
        touchResult.intercept = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A tap on the element fills or toggles it. A tap elsewhere that hitTest accepts
                // fills whatever element is held afterwards, and any other tap clears the
                // selection.
                if (element != null && element.isHit(new PointF(event.getX(), event.getY()))) {
                    // A toggle switches on every tap; other fields are filled only while isFilled
                    // returns false.
                    if (element.getType() == 100) {
                        applyContent(true);
                    } else if (!element.isFilled()) {
                        applyContent(true);
                    }
                } else {
                    // hit testing for annotation
                    if (layerHost.hitTest(event.getX(), event.getY()) && element != null) {
                        element.getType();
                        applyContent(true);
                    } else {
                        // deselect
                        selectCallback.clearSelection();
                    }
                }

                break;
        }

        return touchResult;
    }

    /**
     * Acts by element type. Types 60 and 70 take an image path from the listener, or report
     * through onSignatureMissing or onInitialsMissing when it is empty. Type 80 gets the current
     * date formatted by the listener, 100 flips its checked state, and 90 goes to onElementTapped.
     * Needs a non-null element; every call in this class passes set as true.
     */
    private void applyContent(boolean set) {
        switch (element.getType()) {
            case 60:
                String signPath = commentListener.getSignaturePath();
                if (!TextUtils.isEmpty(signPath)) {
                    ((SignElement) element).setFilePath(signPath);
                    ((SignElement) element).setResourceName(SignatureUtils.appendPngExtension(org.apache.commons.io.FilenameUtils.getName(signPath)));
                    // Once the path is set, the field is unlocked, deselected and marked for
                    // redraw.
                    if (set) {
                        element.setUnlocked(true);
                        selectCallback.clearSelection();
                        updateTouchResult();
                    }
                } else {
                    commentListener.onSignatureMissing();
                }
                break;
            case 70:
                String initialsPath = commentListener.getInitialsPath();
                if (!TextUtils.isEmpty(initialsPath)) {
                    ((InitialsElement) element).setFilePath(initialsPath);
                    ((InitialsElement) element).setResourceName(SignatureUtils.appendPngExtension(org.apache.commons.io.FilenameUtils.getName(initialsPath)));
                    if (set) {
                        element.setUnlocked(true);
                        selectCallback.clearSelection();
                        updateTouchResult();
                    }
                } else {
                    commentListener.onInitialsMissing();
                }
                break;
            case 80:
                ((TextElement) element).setText(commentListener.formatDate(new Date()));
                ((TextElement) element).layoutText();
                if (set) {
                    selectCallback.clearSelection();
                    updateTouchResult();
                }
                break;
            case 100:
                if (set) {
                    ((SvgToggleElement) element).setChecked(!((SvgToggleElement) element).isChecked());
                    selectCallback.clearSelection();
                    updateTouchResult();
                }
                break;

            case 90:
                selectCallback.onElementTapped();
                break;
        }
        // Runs for every type, including ones with no case, so the listener always learns the
        // current selection state.
        commentListener.setCommentSelected(layerHost.isSelected());
    }

    /**
     * Matches the 60 case of applyContent, but without appendPngExtension on the name and without
     * clearing the selection or updating touchResult. element must be a SignElement.
     */
    public void setSignaturePath(String signPath) {
        ((SignElement) element).setFilePath(signPath);
        ((SignElement) element).setResourceName(org.apache.commons.io.FilenameUtils.getName(signPath));
        element.setUnlocked(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            if (element.getLabel() != null) {
                // The label size is reset on every frame from the manager and current selection scales.
                element.setLabelFontSize(AnnotationManager.getInstance().getScale() * 13 * selectCallback.getScale());
            }
            element.render(canvas);
        }
    }

    /**
     * Reads the mode from the singleton on every call, so a mode change applies from the next
     * event.
     */
    private boolean isSignMode() {
        return AnnotationManager.getInstance().getMode() == 4;
    }


    @Override
    public boolean hasElement() {
        return element != null;
    }


    @Override
    public boolean canScale() {
        return true;
    }

}
