package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {
    public static void setBoldTypeface(Context context, TextView textView) {
        // Loads the bundled bold font from assets, then asks for bold style on top of it.
        Typeface tf = com.belrazo.binder.ui.util.TypefaceUtils.load(context.getAssets(), "fonts/ProximaNova-Bold.otf");
        textView.setTypeface(tf, Typeface.BOLD);
    }
}
