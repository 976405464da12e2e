package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.element.SvgResourceElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Inserts a picture: a tap outside the picture asks the host for an image to place there.
 */
public class ImageInsertDrawer extends ImageDrawer<SvgResourceElement> {
    @Override
    protected void onTapOutside() {
        if (element != null) {
            return;
        }
        if (commentListener != null) {
            commentListener.openImagePicker();
        }
    }

    @Override
    protected SvgResourceElement createElement() {
        return new SvgResourceElement(ShapeDrawTool.Image);
    }
}
