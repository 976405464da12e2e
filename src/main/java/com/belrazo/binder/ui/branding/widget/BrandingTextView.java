package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableTextView;

/**
 * A text, such as a link to another screen, in the branding colour.
 */
public class BrandingTextView extends TintableTextView {

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
