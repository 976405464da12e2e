package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Draws free-hand pen strokes.
 */
public class PointsDrawer extends PaintDrawer {
    @Override
    protected ShapeDrawTool getTool() {
        return ShapeDrawTool.Points;
    }
}
