package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Draws highlighter strokes.
 */
public class HighlightDrawer extends PaintDrawer {
    @Override
    protected ShapeDrawTool getTool() {
        return ShapeDrawTool.Highlight;
    }
}
