/*
 * Image button tinted with the branding color filter. Its disabled filter can be set from the
 * disableColor XML attribute and otherwise comes from TintableImageButton. Each constructor calls
 * readAttributes after the super constructor to build that filter once.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.TintableImageButton;
import com.belrazo.sdk.R;

public class BrandingImageButton extends TintableImageButton {
    private LightingColorFilter disableColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        if (disableColorFilter == null) {
            return super.getDisabledColorFilter();
        }
        return disableColorFilter;
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
            R.styleable.BrandingImageButton, defStyle, 0);
        // 0 means unset, so a disableColor of exactly 0 (transparent black) is treated as absent
        // and the superclass filter is used.
        int color = 0;
        int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                color = array.getColor(attr, 0);
            }
        }

        array.recycle();

        if (color != 0) {
            // LightingColorFilter multiplies RGB by the first argument and adds the second; with a
            // zero RGB multiplier every pixel's RGB becomes the given color's. For example,
            // 0xFF888888 turns each pixel to grey 88 88 88 while keeping its own alpha.
            disableColorFilter = new LightingColorFilter(0xFF000000, color);
        }
    }
}
