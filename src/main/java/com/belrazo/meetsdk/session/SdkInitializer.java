package com.belrazo.meetsdk.session;

import android.app.Application;

import com.belrazo.util.Log;

/**
 * Sets up what the meet SDK needs once per process before a session is joined: the activity
 * tracker, which the screen share reads the top activity from.
 */
public class SdkInitializer {
    private static final String TAG = "b";
    private static final SdkInitializer instance = new SdkInitializer();

    private Application application;

    public static SdkInitializer getInstance() {
        return instance;
    }

    public void initialize(Application app) throws Exception {
        if (app == null) {
            throw new Exception("<app> must not be null!");
        }
        if (application != null) {
            Log.w(TAG, "initialize: already initialized");
            return;
        }
        application = app;
        ActivityTracker.getInstance().initialize(app);
    }
}
