/*
 * Applies a language and an optional country to a Context and remembers them in ConfigPrefs under
 * key_mx_language and key_mx_country. applySavedLocale replays the stored pair. applyLocale stores
 * a new pair and passes it to BrandingManager only when it differs from the stored one. With any
 * non-empty language, both methods return a Context built for that locale, and with an empty
 * language they return the input Context unchanged.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.util.Log;

import java.util.Locale;

public class LocaleManager {
    public static Context applySavedLocale(Context context) {
        // When nothing is stored the language is null, so applyLocale returns the context as it
        // is; a stored pair matches itself, so nothing is rewritten.
        String manualSelectedLanguage = ConfigPrefs.getStringFromContext(context, "key_mx_language", null );
        String manualSelectedContry = ConfigPrefs.getStringFromContext(context, "key_mx_country", null);
        Context localeContext = applyLocale(context, manualSelectedLanguage, manualSelectedContry);
        return localeContext;
    }

    public static Context applyLocale(Context context, String language, String country) {
        String oldLanguage = ConfigPrefs.getStringFromContext(context, "key_mx_language", null );
        String oldCountry = ConfigPrefs.getStringFromContext(context, "key_mx_country", null);

        if (TextUtils.isEmpty(language)) {
            return context;
        }

        // The pair counts as changed when the language differs, when the new country is null but
        // an old one is stored, or when a non-null country differs. Example: stored en/US with new
        // en/null is a change, en/US is not, and stored en/null with new en/null is not.
        if (!(   language.equals(oldLanguage) &&
                        !(country == null && oldCountry != null) &&
                        !(country != null && !country.equals(oldCountry))
                )
        ) {
            Log.i("LocaleManager", "old language = {}, country = {}, new language = {}, country = {}",
                    oldLanguage, oldCountry, language, country);
            ConfigPrefs.putStringFromContext(context,  "key_mx_language",  language);
            // A null country is written as null, which SharedPreferences treats the same as
            // removing the key.
            ConfigPrefs.putStringFromContext(context,  "key_mx_country",  country);

            Context localeContext = createLocaleContext(context, language, country);
            // Branding labels are reloaded only when the choice changed, using the Context built
            // for the new locale.
            BrandingManager.getInstance().setLocaleAndLabels(language, localeContext);
            return localeContext;
        }
        else {
            return createLocaleContext(context, language, country);
        }
    }

    private static Context createLocaleContext(Context context, String language, String country) {
        Locale locale;
        // A null or empty country gives a locale made from the language alone.
        if (TextUtils.isEmpty(country)) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }

        // Changes the process-wide default Locale as well as the returned Context.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Works on a copy so that, on API 17 and above, the original Resources configuration stays
        // as it was.
        Configuration config = new Configuration(res.getConfiguration());
        // API 17 and above returns a new configuration Context. Below that, the shared Resources
        // are updated in place and the same Context is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }
        else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return context;
    }

}
