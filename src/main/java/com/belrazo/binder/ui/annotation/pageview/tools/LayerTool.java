package com.belrazo.binder.ui.annotation.pageview.tools;

import com.belrazo.binder.ui.annotation.pageview.listener.CommentSelectListener;

/**
 * A layer that takes part in annotation: it is told of the page control, of two-finger gestures,
 * of renamed elements and of resets.
 */
public interface LayerTool {
    void setPageControl(CommentSelectListener pageControl);

    /**
     * Scales the edited element; true when the layer took the gesture.
     */
    boolean onScale(float x, float y, float scaleFactorX, float scaleFactorY);

    /**
     * Rotates the edited element by the step; true when the layer took the gesture.
     */
    boolean onRotate(int rotation);

    void renameElement(String id, String name);

    /**
     * Drops the layer's editing state.
     */
    void resetTool();
}
