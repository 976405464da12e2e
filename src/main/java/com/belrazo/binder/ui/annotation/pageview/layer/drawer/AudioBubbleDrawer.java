/*
 * Drives one audio bubble element on a page. A press on the element unlocks and selects it, and
 * moves then drag it. A release away from the element either hit-tests other annotations or passes
 * a BubbleTagData built from shapeType to the comment listener. updateBubble creates or refreshes
 * the element from that data. The pressedInside flag, set on ACTION_DOWN and by setElement, ties
 * each press to its release and decides which ACTION_UP paths run. pressPoint, the last
 * ACTION_DOWN position, is where updateBubble loads the element, so a tap followed by updateBubble
 * places the bubble at the tap.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.element.ElementInfo;
import com.annotation.element.SvgAudioElement;
import com.annotation.element.SvgResourceElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeType;
import com.belrazo.util.Log;

/**
 * Drawer for audio bubble
 */

public class AudioBubbleDrawer extends BaseDrawer<SvgAudioElement> {

    /**
     * Last ACTION_DOWN position, recorded whether or not the press hit the element; updateBubble
     * passes it to element.load.
     */
    private PointF pressPoint = new PointF();

    /**
     * Previous drag position. An x of -1 means no press on the element has been recorded yet, and
     * ACTION_MOVE then moves nothing.
     */
    private PointF dragPoint = new PointF(-1, -1);

    /**
     * Position of the last release outside the element that was passed to hitTest.
     */
    private PointF tapPoint = new PointF();
    /**
     * True when the current gesture began on the element; while it is set, ACTION_UP skips the hit
     * test and the bubble selection callback.
     */
    private boolean pressedInside = false;

    @Override
    public void setElement(ElementInfo element) {
        super.setElement(element);
        // Marking the press as inside means the release that follows neither hit-tests nor reports
        // a new bubble.
        pressedInside = true;
    }

    @Override
    public TouchResult onTouch(MotionEvent event) {
        // touchResult is shared across events and only intercept is reset here, so select and
        // dirtyRect carry over from the previous event unless a branch sets them.
        touchResult.intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPoint(pressPoint, event);
                if (element != null && element.getRect().contains(event.getX(), event.getY())) {
                    element.setUnlocked(true); // unlock
                    pressedInside = true;
                    touchResult.select = true; // and select
                    updateTouchResult();
                    // dragPoint starts at the press, so the first ACTION_MOVE moves by the
                    // distance from the press and not from an older gesture.
                    setPoint(dragPoint, event);
                } else {
                    pressedInside = false;
                    touchResult.select = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedInside && event.getPointerCount() == 1 && dragPoint.x != -1) {
                    // Moves by the delta since the last event, then makes this event the new
                    // reference: with dragPoint at (100,100) and an event at (110,95), the element
                    // moves by (10,-5). Gestures with two or more pointers do not drag.
                    element.moveBy(event.getX() - dragPoint.x, event.getY() - dragPoint.y);
                    setPoint(dragPoint, event);
                    touchResult.select = false;
                    updateTouchResult();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release outside the element's rect clears the selection, so selectCallback
                // must be set whenever an element exists.
                if (element != null && !element.getRect().contains(event.getX(), event.getY())) {
                    selectCallback.clearSelection();
                }

                // hit testing for annotations
                if (inBounds(event) && !pressedInside) {
                    // Reached when the release is inside the page bounds and the press missed the
                    // element. inBounds reads bounds, so setBounds must have been called before
                    // this.
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    layerHost.hitTest(event.getX(), event.getY());
                }

                // With no element, or when both press and release missed it, the listener gets a
                // new bubble style built from shapeType.
                if (element == null || (!element.getRect().contains(event.getX(), event.getY()) && !pressedInside)) {
                    BubbleTagData bubbleTagData = new BubbleTagData(true);
                    // With no shapeType set, a default of black text, no background and font size
                    // 50f is created and kept in the field, so later taps reuse it.
                    if (shapeType == null) {
                        shapeType = new ShapeType();
                        shapeType.textColor = 0xFF000000;
                        shapeType.backgroundColor = null;
                        shapeType.fontSize = 50f;
                    }
                    if (shapeType != null) {
                        bubbleTagData.icon = shapeType.icon;
                        // Alignment is fixed to centre; icon, font, colours and size come from
                        // shapeType.
                        bubbleTagData.align = "center";
                        bubbleTagData.fontName = shapeType.fontFamily;
                        bubbleTagData.fontStyle = shapeType.fontStyle;
                        bubbleTagData.backgroundColor = shapeType.backgroundColor;
                        bubbleTagData.outlineColor = shapeType.borderColor;
                        bubbleTagData.fontColor = shapeType.textColor;
                        bubbleTagData.textSize = shapeType.fontSize;
                    }
                    commentListener.onBubbleSelected(bubbleTagData);
                }
                if (element != null) {
                    // With an element present, every release reports selection, replacing the
                    // false set during a drag.
                    touchResult.select = true;
                }
                break;
        }

        return touchResult;
    }


    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            // Uses render rather than the prepare-then-draw sequence of BaseDrawer.draw.
            element.render(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }


    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        // Applies only the x factor as a uniform scale and ignores the y factor and focus point;
        // element must be non-null.
        element.scale(scaleFactorX);
        return true;
    }

    @Override
    public boolean onRotate(int rotationX) {
        // The angle is subtracted from the current rotation, so rotation 30 with rotationX 10
        // gives 20. Needs a non-null element.
        element.setRotation(element.getRotation() - rotationX);
        return true;
    }

    @Override
    public boolean canScale() {
        return true;
    }

    /**
     * The first call builds a new SvgAudioElement from the tag data's template, styles it and
     * places it at the origin. Later calls keep the element and rebuild its template only when
     * shape or direction changed, first removing the element from the layer host by id. Both paths
     * then load the SVG at pressPoint with the given size and lay out text around the centre of
     * the element's SvgResourceElement child.
     */
    public void updateBubble(BubbleTagData bubbleTagData, String tagSvgFileName, int width, int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + tagSvgFileName + "], width = [" + width + "], height = [" + height + "]");
        if (null == element) {
            element = new SvgAudioElement();
            // The template has to be built before setTemplate reads bubbleTagData.template.
            bubbleTagData.buildTemplate();
            element.setTemplate(bubbleTagData.template);
            applyStyle(element);
            element.setPosition(new PointF(0,0));
        } else {
            BubbleTagData preBubbleTagData = element.getBubbleTagData();
            if (preBubbleTagData.shape != bubbleTagData.shape || preBubbleTagData.direction != bubbleTagData.direction) {
                bubbleTagData.buildTemplate();
                layerHost.deleteElement(element.getId());
                element.setTemplate(bubbleTagData.template);
            }
        }
        element.load(tagSvgFileName, pressPoint, width, height);
        SvgResourceElement bubbleElement = element.findChild(SvgResourceElement.class);
        // Centre of the resource child is x + width/2, y + height/2, so a child at (20,30) sized
        // 100x60 gives (70,60). findChild must return a child here, because its result is used
        // directly.
        PointF resourceCenter = new PointF(bubbleElement.getX()+bubbleElement.getWidth() / 2f, bubbleElement.getY() + bubbleElement.getHeight() / 2f);
        // With text, the layout width is 40 less than the requested width, so 300 gives 260; the
        // height passes through unchanged.
        int bubbleMargin = 40;
        if  (bubbleTagData.hasText) {
            element.layoutText(bubbleTagData, resourceCenter, width - bubbleMargin, height);
        }
        // A bubble with neither text nor audio still gets a text layout, with zero width and
        // height. An audio-only bubble gets none.
        if  (!bubbleTagData.hasText && !bubbleTagData.hasAudio) {
            element.layoutText(bubbleTagData, resourceCenter, 0,0);
        }

        element.setLabel(bubbleTagData.label);
    }
}
