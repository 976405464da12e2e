/*
 * Applies the branding color filter to the view's background drawable instead of its image: both
 * hooks of TintableImageView are overridden so the filter from getNormalColorFilter lands on
 * getBackground(). The image content gets no filter from this class, and a view without a
 * background is left unchanged.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableImageView;

public class BrandingBackgroundImageView extends TintableImageView {

    public BrandingBackgroundImageView(Context context) {
        super(context);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    @Override
    protected void updateColorFilter() {
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setColorFilter(getNormalColorFilter());
        }
    }
}
