package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.element.ElementInfo;

/**
 * Erases the elements that the finger passes over.
 */
public class EraserDrawer extends BaseDrawer<ElementInfo> {
    @Override
    public TouchResult onTouch(MotionEvent event) {
        touchResult.intercept = true;
        touchResult.select = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && (bounds == null || inBounds(event))) {
                    selectCallback.eraseAt(event.getX(), event.getY());
                    touchResult.invalidate = true;
                }
                break;
            default:
                break;
        }
        return touchResult;
    }
}
