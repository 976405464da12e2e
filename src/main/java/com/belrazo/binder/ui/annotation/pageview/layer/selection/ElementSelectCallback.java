package com.belrazo.binder.ui.annotation.pageview.layer.selection;

import android.graphics.RectF;

import com.annotation.element.ElementInfo;
import com.annotation.element.PaintElement;

/**
 * What the layers and drawers ask of the annotation view about the selection. Coordinates are
 * view coordinates.
 */
public interface ElementSelectCallback {
    /**
     * Saves the selected elements and ends the selection.
     */
    void clearSelection();

    /**
     * The zoom of the page.
     */
    float getScale();

    /**
     * Selects the element at the point; false when there is none.
     */
    boolean selectByPoint(float x, float y);

    void selectInRect(RectF rect);

    void eraseAt(float x, float y);

    void removeElementById(String id);

    /**
     * A tap on an element of the select layer.
     */
    void onElementSelected(ElementInfo element);

    /**
     * A tap on the selected element: runs its action (edit text, sign, play, check).
     */
    void onElementTapped();

    void onTextElementTapped(PaintElement element);

    boolean isTextLayerVisible();

    boolean isEditable();

    void invalidateDrawLayer();
}
