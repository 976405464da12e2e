package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A picture tinted by the branding: subclasses give the filter, and a disabled view takes the
 * disabled grey.
 */
public abstract class TintableImageView extends AppCompatImageView {

    public TintableImageView(Context context) {
        super(context);
        updateColorFilter();
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateColorFilter();
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
