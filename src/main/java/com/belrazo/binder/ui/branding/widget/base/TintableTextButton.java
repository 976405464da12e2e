package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A text button whose colour and drawables follow the branding: subclasses give the colour and filter,
 * and a disabled view takes the disabled grey.
 */
public abstract class TintableTextButton extends AppCompatButton {

    public TintableTextButton(Context context) {
        super(context);
        updateTint();
    }

    public TintableTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    public TintableTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTint();
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    protected int getDisabledTextColor() {
        return BrandingManager.getInstance().getDisabledGreyColor();
    }

    protected ColorFilter getDisabledColorFilter() {
        return BrandingManager.getInstance().getDisabledColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTint();
    }

    protected void updateTint() {
        boolean enabled = isEnabled();
        setTextColor(enabled ? getNormalTextColor() : getDisabledTextColor());
        ColorFilter filter = enabled ? getNormalColorFilter() : getDisabledColorFilter();
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
    }
}
