/*
 * Maps each ShapeDrawTool value that has a case in the switch to a newly created drawer, so every
 * call yields a separate instance with no shared state. A tool without a case gets null, and
 * passing a null tool throws NullPointerException at the switch.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

public class DrawerFactory {

    public static Drawer create(ShapeDrawTool shapeDrawTool) {
        switch (shapeDrawTool) {
            case Select:
                return new SelectDrawer();
            case Line:
                return new LineDrawer();
            case Rect:
                return new RectDrawer();
            case Ellipse:
                return new EllipseDrawer();
            case ArrowLine:
                return new ArrowLineDrawer();
            case Points:
                return new PointsDrawer();
            case Text:
                return new TextDrawer();
            case Eraser:
                return new EraserDrawer();
            case Highlight:
                return new HighlightDrawer();
            case Image:
                return new ImageInsertDrawer();
            case Signature:
                return new SignatureDrawer();
            case AudioBubble:
                return new AudioBubbleDrawer();
            case Sign:
                return new SignFieldDrawer();
        }

        // Callers must handle null for any tool that has no case above.
        return null;
    }
}
