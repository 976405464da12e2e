/*
 * Reads and writes single values in one named preferences file, fetching the SharedPreferences
 * object again on every call and keeping no state of its own. Most methods reach the file through
 * SdkDelegate.getPrefs, while the two FromContext methods open it from the Context passed in. When
 * the preferences object is null, writes do nothing and reads return the caller's default, except
 * getStringFromContext, which returns null.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.app.SdkDelegate;

/**
 * Static access to the "belrazo_cfg" preferences file in private mode (0). Writes use commit, so
 * each call blocks until the value is written.
 */
public class ConfigPrefs {
    /**
     * Deletes the key with a blocking commit. Removing a key that is not there leaves the file as
     * it is, and nothing happens when the preferences are unavailable.
     */
    public static void removeValue(String key) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void putString(String propName, String value) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(propName, value);
            editor.commit();
        }
    }

    /**
     * Does the same write as putString but opens the file from the caller's Context; LocaleManager
     * uses this pair with the Context it is handed.
     */
    public static void putStringFromContext(Context context, String propName, String value) {
        SharedPreferences prefs = context.getSharedPreferences("belrazo_cfg", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(propName, value);
            editor.commit();
        }
    }

    public static void putInt(String propName, int value) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(propName, value);
            editor.commit();
        }
    }

    public static void putBoolean(String propName, boolean value) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(propName, value);
            editor.commit();
        }
    }

    /**
     * Returns defaultVal both when the key is absent and when the preferences are unavailable.
     */
    public static String getString(String propName, String defaultVal) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        if (prefs != null) {
            return prefs.getString(propName, defaultVal);
        } else {
            return defaultVal;
        }
    }

    /**
     * Falls back to defaultVal only for a missing key; a null preferences object gives null
     * instead.
     */
    public static String getStringFromContext(Context context, String propName, String defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences("belrazo_cfg", 0);
        if (prefs != null) {
            return prefs.getString(propName, defaultVal);
        } else {
            return null;
        }
    }

    public static int getInt(String propName, int defaultVal) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        return prefs != null ? prefs.getInt(propName, defaultVal) : defaultVal;
    }

    public static boolean getBoolean(String propName, boolean defaultVal) {
        SharedPreferences prefs = SdkDelegate.getPrefs("belrazo_cfg", 0);
        return prefs != null ? prefs.getBoolean(propName, defaultVal) : defaultVal;
    }

    /**
     * Alias for removeValue.
     */
    public static void remove(String key) {
        removeValue(key);
    }
}
