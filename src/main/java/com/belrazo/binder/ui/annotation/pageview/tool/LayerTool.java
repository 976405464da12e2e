package com.belrazo.binder.ui.annotation.pageview.tool;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The layer that hosts a drawer, as the drawer sees it.
 */
public interface LayerTool extends com.belrazo.binder.ui.annotation.pageview.tools.LayerTool {
    /**
     * The page matrix (page to view coordinates).
     */
    Matrix getPageMatrix();

    void invalidate(RectF dirty);
}
