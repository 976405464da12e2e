package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings of the screens, such as which tips were shown, in one preferences file.
 */
public class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";
    private static final String PREFS_NAME = "belrazo_ui_prefs";

    private PreferenceUtils() {
    }

    /**
     * The stored value, of the type of the default, or the default when none is stored.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Stores a boolean, integer, long, float or, for anything else, its text.
     */
    public static void setPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * Turns the tip under the key on, so that its screen shows it next time; the screen turns it
     * off once shown.
     */
    public static void setTipShown(Context context, String key) {
        setPreference(context, key, Boolean.TRUE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
