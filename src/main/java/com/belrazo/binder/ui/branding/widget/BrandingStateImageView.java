/*
 * Picks a color filter on every drawable state change from the activated and enabled states. It
 * prefers custom filters set in XML or through the setters and falls back to BrandingManager
 * filters when a custom one is null. The three custom filters are built once in readAttributes
 * after the super constructor, and each setter replaces one of them without refreshing, so a new
 * color shows at the next state change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.sdk.R;

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * Each of these stays null until a nonzero XML color or a setter supplies one; null selects
     * the BrandingManager fallback.
     */
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;

    public BrandingStateImageView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
            R.styleable.BrandingStateImageView, defStyle, 0);
        // 0 doubles as unset, so an XML color of exactly 0 yields no filter, while the setters
        // build a filter for any value.
        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;
        int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = array.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = array.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = array.getColor(attr, 0);
            }
        }
        array.recycle();

        if (defaultColor != 0) {
            // A zero RGB multiplier plus the color as the addend replaces each pixel's RGB with
            // the color's and keeps its alpha.
            defaultColorFilter = new LightingColorFilter(0xFF000000, defaultColor);
        }
        if (activateColor != 0) {
            activateColorFilter = new LightingColorFilter(0xFF000000, activateColor);
        }
        if (disableColor != 0) {
            disableColorFilter = new LightingColorFilter(0xFF000000, disableColor);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Activated is checked before enabled, so an activated view keeps the activate filter even
        // when disabled.
        if (super.isActivated()) {
            super.setColorFilter(activateColorFilter != null ? activateColorFilter : BrandingManager.getInstance().getBrandingColorFilter());
        } else {
            if (super.isEnabled()) {
                super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : BrandingManager.getInstance().getGrey60Filter());
            } else {
                super.setColorFilter(disableColorFilter != null ? disableColorFilter : BrandingManager.getInstance().getDisabledColorFilter());
            }
        }
    }

    public void setDefaultColor(int color) {
        defaultColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    /**
     * Sets the filter used while activated.
     */
    public void setActivateDefaultColor(int color) {
        activateColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setDisableDefaultColor(int color) {
        disableColorFilter = new LightingColorFilter(0xFF000000, color);
    }

}
