package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A filled button in the branding colours: subclasses give the background and text colour of
 * its normal and pressed states.
 */
public abstract class BaseBrandingButton extends AppCompatButton {

    public BaseBrandingButton(Context context) {
        super(context);
        applyColors();
    }

    public BaseBrandingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public BaseBrandingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    /**
     * Builds the states from the subclass's colours; called again when the branding changes.
     */
    protected void applyColors() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, getPressedBgDrawalbe());
        background.addState(new int[]{}, getNormalBgDrawable());
        setBackgroundDrawable(background);
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{getPressedFgColor(), getNormalFgColor()}));
    }
}
