/*
 * Returns the branding color filter from the BrandingManager singleton on every call, so each
 * request gets the current branding rather than a value captured at construction.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableImageView;

/**
 * Image view tinted with getBrandingColorFilter. Everything else about tinting comes from
 * TintableImageView.
 */
public class BrandingImageView extends TintableImageView {

    public BrandingImageView(Context context) {
        super(context);
    }

    public BrandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

}
