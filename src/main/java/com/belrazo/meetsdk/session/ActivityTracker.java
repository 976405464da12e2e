package com.belrazo.meetsdk.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities once initialized with the Application: which one is on top, when
 * one gains or loses focus, and when the whole app goes to the background or comes back.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "a";
    private static ActivityTracker instance;

    private final List<ActivityListener> listeners = new ArrayList<>();
    private Application application;
    private Activity topActivity;
    private int startedCount;

    /**
     * Told when an activity gains or loses focus, and when the app goes to the background or
     * comes back.
     */
    public interface ActivityListener {
        void onActivityChanged(boolean focused, Activity activity);

        void onBackgroundChanged(boolean isAppBackground, Activity topActivity);
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Starts following the application's activities; a second call changes nothing.
     */
    public void initialize(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(ActivityListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /**
     * The activity resumed last, or null when none is.
     */
    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isAppBackground() {
        return startedCount == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            Log.d(TAG, "app comes to foreground with " + activity);
            for (ActivityListener listener : new ArrayList<>(listeners)) {
                listener.onBackgroundChanged(false, activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onActivityChanged(true, activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onActivityChanged(false, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            Log.d(TAG, "app goes to background from " + activity);
            for (ActivityListener listener : new ArrayList<>(listeners)) {
                listener.onBackgroundChanged(true, activity);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
