/*
 * Tints the second layer of each LayerDrawable among the compound drawables with the branding
 * filter when checked and the grey60 filter when not. The tint is applied on attach and after
 * every setChecked call, so it follows the check state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

public class BrandingLayerRadioButton extends AppCompatRadioButton {
    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyLayerColor();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so isChecked inside applyLayerColor already reports the new value.
        super.setChecked(checked);
        applyLayerColor();
    }

    private void applyLayerColor() {
        // getCompoundDrawables returns left, top, right and bottom, with null for empty slots,
        // which instanceof skips.
        for (Drawable drawable : super.getCompoundDrawables()) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable)drawable;
                if (layer.getNumberOfLayers() >= 2) {
                    layer.getDrawable(1).setColorFilter(isChecked() ? BrandingManager.getInstance().getBrandingColorFilter() : BrandingManager.getInstance().getGrey60Filter());
                }
            }
        }
    }

}
