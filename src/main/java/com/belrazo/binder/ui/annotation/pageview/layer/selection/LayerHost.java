/*
 * Calls a drawer makes on its hosting layer: bounds, element assignment, selection query, point
 * hit test, moving, and deletion by id.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.selection;

import android.graphics.RectF;

import com.annotation.element.ElementInfo;

/**
 * Layer host interface. Display and process touch events.
 */

public interface LayerHost {
    void setBounds(RectF bounds);

    void setElement(ElementInfo element);

    boolean isSelected();

    boolean hitTest(float x, float y);

    void moveBy(float dx, float dy);

    void deleteElement(String id);
}
