package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/**
 * A layer of an annotation page, drawn over the page image and following its zoom and pan.
 */
public interface PageLayer {
    void setPageSize(float width, float height);

    /**
     * The page matrix (page to view coordinates) changed.
     */
    void updateMatrix(Matrix matrix);

    /**
     * Told by the background layer of the gestures on the page. Coordinates are view coordinates.
     */
    interface PageLayerCallback {
        boolean onTouchDown(float x, float y);

        boolean onTouchUp(float x, float y);

        boolean onTouchMove(float x, float y);

        boolean onScroll(float startX, float startY, float dx, float dy);

        void onReset();

        void onFinish();

        /**
         * A single tap on the page; contentType tells what the page shows.
         */
        boolean onTapPage(int contentType);

        /**
         * The page matrix changed; a layer takes it through updateMatrix.
         */
        default void onMatrixChanged(Matrix matrix) {
            if (this instanceof PageLayer) {
                ((PageLayer) this).updateMatrix(matrix);
            }
        }
    }
}
