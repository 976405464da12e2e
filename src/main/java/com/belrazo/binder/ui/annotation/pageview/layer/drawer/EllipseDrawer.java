package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Draws ellipses.
 */
public class EllipseDrawer extends PaintDrawer {
    @Override
    protected ShapeDrawTool getTool() {
        return ShapeDrawTool.Ellipse;
    }
}
