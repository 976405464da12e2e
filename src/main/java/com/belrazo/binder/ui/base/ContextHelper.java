package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.ui.branding.BrandingManager;

import java.util.Locale;

/**
 * Makes the branded words ("binder", "meet" and their plurals) follow the language of the context
 * that the screens are shown in.
 */
public class ContextHelper {

    private ContextHelper() {
    }

    /**
     * Reads the context's language and gives BrandingManager the words in it.
     */
    public static void apply(Context base) {
        if (base == null) {
            return;
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = base.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = base.getResources().getConfiguration().locale;
        }
        BrandingManager.getInstance().setLocaleAndLabels(locale != null ? locale.toString() : null, base);
    }
}
