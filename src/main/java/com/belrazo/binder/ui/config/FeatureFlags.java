package com.belrazo.binder.ui.config;

import android.content.Context;

/**
 * The app's feature switches: the boolean resources (R.bool) that turn screens, actions and
 * options on or off for a build. The application sets it up once with init().
 */
public class FeatureFlags {
    private static final String TAG = "FeatureFlags";
    private static volatile FeatureFlags instance;

    private Context context;

    private FeatureFlags() {
    }

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class) {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context, whose resources the switches are read from.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param flagResId an R.bool resource.
     * @throws IllegalStateException before init().
     */
    public boolean isEnabled(int flagResId) {
        if (context == null) {
            throw new IllegalStateException("FeatureFlags is not initialized, call init() first");
        }
        return context.getResources().getBoolean(flagResId);
    }
}
