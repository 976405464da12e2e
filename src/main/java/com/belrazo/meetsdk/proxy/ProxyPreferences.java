/*
 * Stores and reads string values in a private SharedPreferences file. A single shared instance is
 * used, and every operation depends on setContext having been called first. It serves as the
 * key-value store for the proxy credentials.
 */
package com.belrazo.meetsdk.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.util.Log;

/**
 * Thin wrapper over the private SharedPreferences file "belrazo_meet_cfg". Every call logs and does
 * nothing until setContext has been called.
 */
public class ProxyPreferences {
    private static final String TAG = "d";
    private static ProxyPreferences instance;
    private Context context;

    /**
     * Lazily creates one shared instance, so the context set by any caller applies to all callers.
     */
    public static ProxyPreferences getInstance() {
        if(instance == null) {
            instance = new ProxyPreferences();
        }

        return instance;
    }

    /**
     * Must run before any read or write; until then, writes are dropped and reads return the
     * default.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void removeKey(String key) {
        if(context == null) {
            Log.e(TAG, "delete key failed for context is null");
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getKey already sees the change.
            editor.apply();
        }
    }

    public void putKey(String key, String value) {
        if(context == null) {
            Log.e(TAG, "write key failed for context is null");
            return;
        }

        SharedPreferences settings = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getKey(String key, String defaultVal) {
        if(context == null) {
            Log.e(TAG, "read key failed for context is null");
            // When the context is missing, the caller's default is returned, so ProxyManager sees
            // null and treats the credentials as absent.
            return defaultVal;
        }

        String ret = defaultVal;
        SharedPreferences settings = context.getSharedPreferences("belrazo_meet_cfg", Context.MODE_PRIVATE);
        if (settings != null) {
            // A stored value wins over the default, including an empty string.
            ret = settings.getString(key, defaultVal);
        }

        return ret;
    }
}
