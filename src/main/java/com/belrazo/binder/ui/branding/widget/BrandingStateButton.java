/*
 * Button whose look is set by calling one of three style methods; nothing is applied
 * automatically. The meet style, also used as the default, sets the meet foreground text color and
 * a cached state-list background built from bg_meet_button_normal filled with the meet color. The
 * two border styles set a branding text color and a fixed drawable resource.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.sdk.R;

/**
 * Click state change drawable.
 */

public class BrandingStateButton extends AppCompatButton {
    /**
     * Built on the first applyMeetStyle call and reused after that, so its meet color stays the
     * one read at that time.
     */
    private StateListDrawable backgroundDrawable;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void applyDefaultStyle() {
        applyMeetStyle();
    }

    public void applyMeetStyle() {
        setTextColor(BrandingManager.getInstance().getMeetFgColor());
        if (backgroundDrawable == null) {
            backgroundDrawable = createStateDrawable(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public void applyPrimaryBorderStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingColor());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    public void applyWhiteBorderStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingFgColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    private StateListDrawable createStateDrawable(int drawableResId) {
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(drawableResId);
        gradientDrawable.setColor(BrandingManager.getInstance().getMeetColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(drawableResId);
        pressedDrawable.setColor(BrandingManager.getInstance().getMeetColor());
        // Alpha 150 of 255 draws the pressed background at about 59% opacity.
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Both entries require state_enabled, so a disabled button matches neither and shows no
        // background; the pressed entry comes first so it wins over the plain enabled one.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed,  android.R.attr.state_enabled}, pressedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled}, gradientDrawable);
        return stateListDrawable;
    }


}
