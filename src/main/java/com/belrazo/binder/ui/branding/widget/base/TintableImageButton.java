package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A picture button tinted by the branding: subclasses give the filter, and a disabled view takes the
 * disabled grey.
 */
public abstract class TintableImageButton extends AppCompatImageButton {

    public TintableImageButton(Context context) {
        super(context);
        updateColorFilter();
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColorFilter();
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateColorFilter();
    }

    protected abstract ColorFilter getNormalColorFilter();

    protected ColorFilter getDisabledColorFilter() {
        return BrandingManager.getInstance().getDisabledColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    /**
     * Tints the picture; subclasses may tint something else, such as the background.
     */
    protected void updateColorFilter() {
        setColorFilter(isEnabled() ? getNormalColorFilter() : getDisabledColorFilter());
    }
}
