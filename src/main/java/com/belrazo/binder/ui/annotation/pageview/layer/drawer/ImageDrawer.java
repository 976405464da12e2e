/*
 * Shared touch, placement and gesture logic for drawers whose element is an SvgResourceElement;
 * subclasses supply createElement and onTapOutside. A press on the element selects and unlocks it,
 * and moves drag it. A release away from it hit-tests other annotations and calls onTapOutside.
 * loadImage sizes a new element to fit a quarter of the bounds and centres it on the last outside
 * tap, or on the bounds centre if none was recorded. A scale or rotation is undone whenever it
 * would leave the element out of bounds.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.element.ElementInfo;
import com.annotation.element.SvgResourceElement;

/**
 * Base drawer class for image elements
 */
abstract public class ImageDrawer<T extends SvgResourceElement> extends BaseDrawer<T> {

    /**
     * An x of -1 means no press on the element has been recorded yet, which keeps ACTION_MOVE from
     * dragging.
     */
    private PointF dragPoint = new PointF(-1, -1);

    /**
     * Last outside-tap position. loadImage centres new images here and treats (0,0) as unset.
     */
    private PointF tapPoint = new PointF();
    private boolean pressedInside = false;

    @Override
    public void setElement(ElementInfo element) {
        super.setElement(element);
        // The release after an element is assigned then skips the hit test and onTapOutside.
        pressedInside = true;
    }

    public TouchResult onTouch(MotionEvent event) {
        touchResult.intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (element != null && ((SvgResourceElement) element).getRect().contains(event.getX(), event.getY())) {
                    ((SvgResourceElement) element).setUnlocked(true); // unlock
                    pressedInside = true;
                    touchResult.select = true; // and select
                    updateTouchResult();
                    setPoint(dragPoint, event);
                } else {
                    pressedInside = false;
                    touchResult.select = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags by the delta since the last event, with a single pointer only, then makes
                // this event the new reference.
                if (pressedInside && event.getPointerCount() == 1 && dragPoint.x != -1) {
                    ((SvgResourceElement) element).moveBy(event.getX() - dragPoint.x, event.getY() - dragPoint.y);
                    setPoint(dragPoint, event);
                    touchResult.select = false;
                    updateTouchResult();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (element != null && !((SvgResourceElement) element).getRect().contains(event.getX(), event.getY())) {
                    selectCallback.clearSelection();
                }

                // hit testing for annotations
                if (inBounds(event) && !pressedInside) {
                    // Records the release point for a later loadImage to centre on, then asks the
                    // host what lies under it.
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    layerHost.hitTest(event.getX(), event.getY());
                }

                // Runs onTapOutside when there is no element, or when both the press and the
                // release missed it; a press inside that is released outside does not count.
                if (element == null || (!((SvgResourceElement) element).getRect().contains(event.getX(), event.getY()) && !pressedInside)) {
                    onTapOutside();
                }
                if (element != null) {
                    touchResult.select = true;
                }
                break;
        }

        return touchResult;
    }


    @Override
    public void draw(Canvas canvas) {
        if (element != null) {
            ((SvgResourceElement) element).render(canvas);
        }
    }

    @Override
    public boolean hasElement() {
        return element != null;
    }

    @Override
    public boolean canDrag(float x, float y) {
        return element != null;
    }


    public void loadImage(String imagePath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes only the header to read outWidth and outHeight, without allocating a bitmap.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outHeight;
        int photoH = bmOptions.outWidth;
        float maxWidth = bounds.width();
        float maxHeight = bounds.height();

        // Scale factor that fits the image within a quarter of the bounds on both axes while
        // keeping its aspect ratio. Bounds 800 wide by 1200 high and an image 400 wide by 300 high
        // give min(1200/4/300, 800/4/400) = min(1, 0.5) = 0.5, so the element is 200 by 150.
        float ratio = Math.min(maxHeight / 4 / photoW, maxWidth / 4 / photoH);

        float newPhotoW = photoH * ratio;
        float newPhotoH = photoW * ratio;

        element = createElement();
        applyStyle(element);

        // Without a recorded tap the image is centred on the bounds; a tap exactly at (0,0) is
        // handled the same way.
        if (tapPoint.x == 0 && tapPoint.y == 0) {
            tapPoint.x = (bounds.left + bounds.right) / 2;
            tapPoint.y = (bounds.top + bounds.bottom) / 2;
        }

        ((SvgResourceElement) element).setX(tapPoint.x - newPhotoW / 2);
        ((SvgResourceElement) element).setY(tapPoint.y - newPhotoH / 2);
        ((SvgResourceElement) element).setWidth(newPhotoW);
        ((SvgResourceElement) element).setHeight(newPhotoH);
        ((SvgResourceElement) element).setFilePath(imagePath);
        ((SvgResourceElement) element).setResourceName(org.apache.commons.io.FilenameUtils.getName(imagePath));

        ((SvgResourceElement) element).setUnlocked(true);
        pressedInside = true;
        touchResult.select = true; // and select
    }

    /**
     * Applies only the y factor. A scale that leaves the element out of bounds is undone with the
     * inverse factor, so 1.25 is reverted by 0.8.
     */
    @Override
    public boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY) {
        ((SvgResourceElement) element).scale(scaleFactorY);
        if (!((SvgResourceElement) element).isInBounds()) {
            ((SvgResourceElement) element).scale(1 / scaleFactorY);
        }
        return true;
    }

    /**
     * A rotation that leaves the element out of bounds is undone by rotating back by the negated
     * angle.
     */
    @Override
    public boolean onRotate(int rotationX) {
        ((SvgResourceElement) element).rotate(rotationX);
        if (!((SvgResourceElement) element).isInBounds()) {
            ((SvgResourceElement) element).rotate(-rotationX);
        }
        return true;
    }

    @Override
    public boolean canScale() {
        return true;
    }

    /**
     * Called on ACTION_UP when there is no element, or when both the press and the release missed
     * it.
     */
    abstract protected void onTapOutside();

    /**
     * Builds the element that loadImage styles, sizes and positions.
     */
    abstract protected T createElement();
}
