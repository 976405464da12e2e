/*
 * When attached to a window, tints the second layer of any LayerDrawable among the compound
 * drawables with the grey60 filter; other layers, plain drawables and drawables set after
 * attachment are left as they are.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingLayerCheckBox extends AppCompatCheckBox {
    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyLayerColor();
    }

    private void applyLayerColor() {
        for (Drawable drawable : super.getCompoundDrawables()) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable)drawable;
                // Layers are indexed from 0, so index 1 is the second layer; the size check skips
                // single-layer drawables that would throw.
                if (layer.getNumberOfLayers() >= 2) {
                    layer.getDrawable(1).setColorFilter(BrandingManager.getInstance().getGrey60Filter());
                }
            }
        }
    }
}
