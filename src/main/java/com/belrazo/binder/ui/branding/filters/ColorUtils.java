package com.belrazo.binder.ui.branding.filters;

import android.graphics.Color;

/**
 * Lighter and darker shades of the branding colours, for pressed states and bars.
 */
public class ColorUtils {
    private static final String TAG = "ColorUtils";

    private ColorUtils() {
    }

    /**
     * The colour moved towards black by the fraction: 0 keeps it, 1 gives black.
     */
    public static int darken(int color, float fraction) {
        return blend(color, Color.BLACK, fraction);
    }

    /**
     * The colour moved towards white by the fraction: 0 keeps it, 1 gives white.
     */
    public static int lighten(int color, float fraction) {
        return blend(color, Color.WHITE, fraction);
    }

    /**
     * The shade that stands out against the colour when pressed: darker for a light colour and
     * lighter for a dark one, by the fraction.
     */
    public static int adjustColor(int color, float fraction) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? darken(color, fraction) : lighten(color, fraction);
    }

    private static int blend(int color, int target, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int r = Math.round(Color.red(color) + (Color.red(target) - Color.red(color)) * f);
        int g = Math.round(Color.green(color) + (Color.green(target) - Color.green(color)) * f);
        int b = Math.round(Color.blue(color) + (Color.blue(target) - Color.blue(color)) * f);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}
