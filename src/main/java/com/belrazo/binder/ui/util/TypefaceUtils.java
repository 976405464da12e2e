package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own fonts, from its assets. Each font is read once and kept, since every read makes
 * a new copy of it in memory.
 */
public class TypefaceUtils {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static void setBoldTypeface(Context context, TextView textView) {
        // Loads the bundled bold font from assets, then asks for bold style on top of it.
        Typeface tf = com.belrazo.binder.ui.util.TypefaceUtils.load(context.getAssets(), "fonts/ProximaNova-Bold.otf");
        textView.setTypeface(tf, Typeface.BOLD);
    }

    /**
     * The font at the path of the assets; the default font when the assets have none there.
     */
    public static Typeface load(AssetManager assets, String path) {
        synchronized (cache) {
            Typeface typeface = cache.get(path);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(assets, path);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
                cache.put(path, typeface);
            }
            return typeface;
        }
    }
}
