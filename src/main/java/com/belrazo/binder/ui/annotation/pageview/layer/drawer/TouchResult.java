package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.RectF;

/**
 * What a drawer did with a touch event: whether it consumed it, whether the element is to be
 * selected, and what to redraw.
 */
public class TouchResult {
    public boolean intercept;
    public boolean select;
    public boolean invalidate;
    public RectF dirtyRect;

    public void clear() {
        intercept = false;
        select = false;
        invalidate = false;
        dirtyRect = null;
    }
}
