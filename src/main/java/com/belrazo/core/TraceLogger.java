package com.belrazo.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.util.Log;

/**
 * Traces the screens of the app into the log: each activity as it is created, shown, hidden and
 * destroyed. SdkDelegate starts it with the SDK and releases it before the SDK core.
 */
public class TraceLogger implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "TraceLogger";
    private static TraceLogger instance;

    private Application application;

    public static synchronized TraceLogger getInstance() {
        if (instance == null) {
            instance = new TraceLogger();
        }
        return instance;
    }

    /**
     * Starts tracing the activities of the application; a second call moves it to the new one.
     */
    public synchronized void init(Application application) {
        release();
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        Log.i(TAG, "init()");
    }

    public synchronized void release() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
            Log.i(TAG, "release()");
        }
    }

    private static void trace(Activity activity, String event) {
        Log.i(TAG, "{} {}", activity.getClass().getSimpleName(), event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trace(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trace(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trace(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trace(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trace(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trace(activity, "destroyed");
    }
}
