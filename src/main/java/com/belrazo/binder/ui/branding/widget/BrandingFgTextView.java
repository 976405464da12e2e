package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableTextView;

/**
 * Will set text color to branding foreground color, and set drawables
 */

public class BrandingFgTextView extends TintableTextView {

    public BrandingFgTextView(Context context) {
        super(context);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Text and drawables both follow the branding foreground color, not getBrandingColor as
     * BrandingButton does.
     */
    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingFgColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingFgColorFilter();
    }

}
