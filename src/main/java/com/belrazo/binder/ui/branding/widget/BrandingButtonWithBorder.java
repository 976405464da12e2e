/*
 * Gives BrandingButton an outlined background that is rebuilt on every drawable state change. The
 * StateListDrawable holds three rounded rectangles with a 1dp stroke: an mxGrey08 fill with a
 * branding border when pressed, an mxBg1 fill and border when disabled, and a transparent fill
 * with a branding border otherwise. Rebuilding picks up the current branding color each time.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Each state change allocates a new StateListDrawable and its three GradientDrawables and
        // sets it as the background.
        applyBorderBackground();
    }

    private void applyBorderBackground() {
        // View.setBackground exists from API 16 (JELLY_BEAN); older versions use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createStateBorderDrawable());
        } else {
            setBackgroundDrawable(createStateBorderDrawable());
        }
    }

    private GradientDrawable createBorderDrawable(int fillColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        drawable.setColor(fillColor);
        drawable.setStroke(NavigationUtils.dpToPx(getContext(), 1.0f), borderColor);
        return drawable;
    }

    private StateListDrawable createStateBorderDrawable() {
        StateListDrawable stateDrawable = new StateListDrawable();
        GradientDrawable pressedDrawable = createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08),
                BrandingManager.getInstance().getBrandingColor());
        GradientDrawable disabled = createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1), ContextCompat.getColor(
            getContext(), R.color.mxBg1));
        GradientDrawable normalDrawable = createBorderDrawable(Color.TRANSPARENT,
                BrandingManager.getInstance().getBrandingColor());

        // The first matching entry wins, so a pressed button takes the pressed look even if
        // disabled, and the empty state set, which matches every state, must stay last or it would
        // hide the other two.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        stateDrawable.addState(new int[]{}, normalDrawable);
        return stateDrawable;
    }

}
