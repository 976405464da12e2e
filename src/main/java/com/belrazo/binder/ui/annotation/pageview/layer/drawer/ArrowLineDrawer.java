package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Draws arrows.
 */
public class ArrowLineDrawer extends PaintDrawer {
    @Override
    protected ShapeDrawTool getTool() {
        return ShapeDrawTool.ArrowLine;
    }
}
