package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.filters.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BaseBrandingButton;
import com.belrazo.sdk.R;

/**
 * A button of a transaction's step, in the style that the transaction gives it: "primary" is
 * filled with the branding colour, "danger" with red, and any other style is outlined.
 */
public class TransactionButton extends BaseBrandingButton {

    private String uiStyle = "";

    public TransactionButton(Context context) {
        super(context);
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUIStyle(String uiStyle) {
        this.uiStyle = uiStyle == null ? "" : uiStyle;
        applyColors();
    }

    private int fillColor() {
        if ("primary".equalsIgnoreCase(uiStyle)) {
            return BrandingManager.getInstance().getBrandingColor();
        } else if ("danger".equalsIgnoreCase(uiStyle)) {
            return getResources().getColor(R.color.mxColorDanger);
        }
        return Color.WHITE;
    }

    private boolean isFilled() {
        return "primary".equalsIgnoreCase(uiStyle) || "danger".equalsIgnoreCase(uiStyle);
    }

    private Drawable background(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        if (!isFilled()) {
            drawable.setStroke((int) getResources().getDisplayMetrics().density,
                    BrandingManager.getInstance().getBrandingColor());
        }
        return drawable;
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        return background(fillColor());
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        return background(ColorUtils.adjustColor(fillColor(), 0.15F));
    }

    @Override
    protected int getNormalFgColor() {
        return isFilled() ? Color.WHITE : BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    protected int getPressedFgColor() {
        return getNormalFgColor();
    }
}
