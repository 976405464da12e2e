package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.element.SvgResourceElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;

/**
 * Places the user's signature image: a tap outside asks the host for the signature, which is
 * placed through loadImage.
 */
public class SignatureDrawer extends ImageDrawer<SvgResourceElement> {
    @Override
    protected void onTapOutside() {
        if (element != null) {
            return;
        }
        if (commentListener != null) {
            commentListener.requestSignature();
        }
    }

    @Override
    protected SvgResourceElement createElement() {
        return new SvgResourceElement(ShapeDrawTool.Signature);
    }
}
