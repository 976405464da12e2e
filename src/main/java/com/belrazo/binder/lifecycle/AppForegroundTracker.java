/*
 * Follows activity lifecycle callbacks to remember the most recently resumed activity and to
 * detect when the app process moves between foreground and background. After setApplication and
 * register, the system drives the lifecycle methods. Resume and stop both ask the ActivityManager
 * whether this package's process has foreground importance, then compare the answer with the
 * stored flag. Only a change of that flag reaches the listener. The listener also gets each
 * resumed activity, and a null when the current activity is destroyed. All callers share one
 * lazily created tracker.
 */
package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

/**
 * A tracker helps track when the app is switched to background or foreground.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "a";

    private static AppForegroundTracker instance;
    private Application application;
    private Activity currentActivity;
    /**
     * Last reported background state, starting false. The first resume while in the foreground
     * therefore reports no change, while a first stop that finds the process not foreground flips
     * it to true and reports it.
     */
    protected boolean isAppBackground;
    private ForegroundListener listener;

    /**
     * The class lock makes sure two threads calling at the same moment get one shared instance.
     */
    public static AppForegroundTracker getInstance() {
        synchronized (AppForegroundTracker.class) {
            if (instance == null) {
                instance = new AppForegroundTracker();
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Registers this tracker for the activity lifecycle callbacks of the application.
     */
    public void register() {
        // Without an application nothing is registered, and isAppInForeground keeps answering
        // false.
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle bundle) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        Log.d(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        Log.d(TAG, "onActivityResumed activity=" + activity);
        currentActivity = activity;
        if (listener != null) {
            listener.onResumedActivity(currentActivity);
        }

        // Rechecked on resume so a return from the background fires the listener: stored true and
        // now foreground gives false, and onForegroundChanged(false) is sent.
        boolean isAppBackground1 = !isAppInForeground();
        Log.d(TAG, "onActivityResumed isAppBackground=" + isAppBackground1);
        if (isAppBackground != isAppBackground1) {
            this.isAppBackground = isAppBackground1;
            if (this.listener != null) {
                listener.onForegroundChanged(this.isAppBackground);
            }
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Log.d(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        // Leaving the app is seen here. Once the process no longer has foreground importance after
        // a stop, the flag flips to true and the listener is told.
        boolean isAppBackground1 = !isAppInForeground();
        Log.d(TAG, "onActivityStopped isAppBackground=" + isAppBackground1 + " activity=" + activity);
        if (isAppBackground != isAppBackground1) {
            this.isAppBackground = isAppBackground1;
            if (this.listener != null) {
                listener.onForegroundChanged(this.isAppBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(final Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed activity=" + activity);
        // Only destroying the tracked activity clears the field, and the listener then receives
        // null. Destroying any other activity leaves it as it is.
        if (currentActivity == activity) {
            currentActivity = null;
            if (listener != null) {
                listener.onResumedActivity(currentActivity);
            }
        }
    }

    private boolean isAppInForeground() {
        if (application == null)
            return false;
        final ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // A null process list, like a missing application, counts as background.
        if (runningAppProcesses == null)
            return false;

        for (final ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            // A process counts only if its name equals the package name and its importance is
            // exactly IMPORTANCE_FOREGROUND.
            if (processInfo.processName.equals(application.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public interface ForegroundListener {
        void onResumedActivity(Activity resumedActivity);

        void onForegroundChanged(boolean isAppBackground);
    }
}
