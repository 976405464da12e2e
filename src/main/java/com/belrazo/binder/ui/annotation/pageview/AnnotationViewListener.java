package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Matrix;

import com.belrazo.binder.ui.annotation.pageview.base.DrawerBase;

/**
 * An annotation view: it takes the drawing style and follows the page's zoom and pan.
 */
public interface AnnotationViewListener extends DrawerBase {

    /**
     * The page matrix (page to view coordinates) changed.
     */
    void onMatrixChanged(Matrix matrix);

    /**
     * Told of every erase, with the point in page coordinates.
     */
    interface EraseCallback {
        void onErase(float x, float y);
    }

    interface MatrixChangedCallback {
        void onMatrixChanged(Matrix matrix);
    }
}
