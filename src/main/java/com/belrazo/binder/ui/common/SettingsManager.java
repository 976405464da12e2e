package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in front: it counts the app's started activities, and tells its
 * listeners when the first one starts and when the last one stops.
 */
public class SettingsManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "SettingsManager";
    private static SettingsManager instance;

    /**
     * Told when the app comes to the front and when it goes to the background.
     */
    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<Activity>> activities = new CopyOnWriteArrayList<>();
    private int startedActivities;

    /**
     * The manager when init has run, else null.
     */
    public static synchronized SettingsManager peek() {
        return instance;
    }

    private SettingsManager() {
    }

    /**
     * Starts following the activities of the context's application, once; later calls return the
     * same manager.
     */
    public static synchronized SettingsManager init(Context context) {
        if (instance == null) {
            instance = new SettingsManager();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (appContext instanceof Application) {
                ((Application) appContext).registerActivityLifecycleCallbacks(instance);
            } else {
                Log.w(TAG, "init(), no application to follow: {}", appContext);
            }
        }
        return instance;
    }

    public SettingsManager addListener(AppStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public void unregister(AppStateListener listener) {
        listeners.remove(listener);
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            Log.i(TAG, "the app came to the front");
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0) {
            Log.i(TAG, "the app went to the background");
            for (AppStateListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    /**
     * The app's activities that are created and not yet destroyed, oldest first.
     */
    public List<Activity> getActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                list.add(activity);
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a == null || a == activity) {
                activities.remove(ref);
            }
        }
    }
}
