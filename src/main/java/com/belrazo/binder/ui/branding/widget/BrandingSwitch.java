package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.BrandingManager;

/**
 * A switch whose "on" colour is the branding colour.
 */
public class BrandingSwitch extends SwitchCompat {

    public BrandingSwitch(Context context) {
        super(context);
        applyBranding();
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBranding();
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBranding();
    }

    private void applyBranding() {
        int on = BrandingManager.getInstance().getBrandingColor();
        int[][] states = {{android.R.attr.state_checked}, {}};
        if (getThumbDrawable() != null) {
            DrawableCompat.setTintList(DrawableCompat.wrap(getThumbDrawable()),
                    new ColorStateList(states, new int[]{on, Color.WHITE}));
        }
        if (getTrackDrawable() != null) {
            DrawableCompat.setTintList(DrawableCompat.wrap(getTrackDrawable()),
                    new ColorStateList(states, new int[]{Color.argb(0x80, Color.red(on), Color.green(on), Color.blue(on)),
                            BrandingManager.getInstance().getGrey40Color()}));
        }
    }
}
