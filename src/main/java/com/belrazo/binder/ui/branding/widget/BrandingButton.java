package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableTextButton;

/**
 * Will set button's text color to brand color, and set drawables
 */

public class BrandingButton extends TintableTextButton {

    public BrandingButton(Context context) {
        super(context);
    }

    public BrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Text uses getBrandingColor and drawables use getBrandingColorFilter, so the label and the
     * icons follow the same branding setting.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
