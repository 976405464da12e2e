package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Draws straight lines.
 */
public class LineDrawer extends PaintDrawer {
    @Override
    protected ShapeDrawTool getTool() {
        return ShapeDrawTool.Line;
    }
}
