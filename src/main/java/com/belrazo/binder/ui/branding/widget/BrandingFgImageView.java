/*
 * Tints the image with the branding foreground color filter and dims it while disabled; the filter
 * and alpha are set together in updateColorFilter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableImageView;

public class BrandingFgImageView extends TintableImageView {

    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingFgColorFilter();
    }

    @Override
    protected void updateColorFilter() {
        setColorFilter(getNormalColorFilter());

        // ImageView.setAlpha(int) sets image alpha on a 0 to 255 scale, so 150 shows a disabled
        // image at about 59% opacity.
        if (isEnabled()) {
            setAlpha(255);
        } else {
            setAlpha(150);
        }
    }

}
