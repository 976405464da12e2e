/*
 * Supplies BaseBrandingButton with solid rounded-rectangle backgrounds filled with the branding
 * color, an adjusted pressed fill, and the branding foreground color for text in both states. Each
 * getter builds its value on demand from the BrandingManager singleton and the
 * brandable_button_corner dimension, so nothing is cached here.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.filters.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BaseBrandingButton;
import com.belrazo.sdk.R;

public class BrandingBgButton extends BaseBrandingButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // A new GradientDrawable is made per call, so the normal and pressed drawables never share
        // one instance.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(BrandingManager.getInstance().getBrandingColor());
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    /**
     * The pressed fill is getBrandingColor passed through ColorUtils.adjustColor with 0.15. It
     * uses the same corner radius as the normal fill, so the shape stays the same on press.
     */
    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ColorUtils.adjustColor(BrandingManager.getInstance().getBrandingColor(), 0.15F));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return drawable;
    }

    @Override
    protected int getNormalFgColor() {
        return BrandingManager.getInstance().getBrandingFgColor();
    }

    /**
     * This is the same color as the normal state, so a press changes only the background, not the
     * text.
     */
    @Override
    protected int getPressedFgColor() {
        return BrandingManager.getInstance().getBrandingFgColor();
    }
}
