package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.belrazo.util.Log;

/**
 * The app's built-in push: it keeps the settings of the push (the app's push service and the
 * service's domains) that SdkDelegate starts it with, and hands each message it receives to the
 * app's push service, or shows it itself when the app has none.
 */
public class NotificationService extends Service {
    private static final String TAG = "NotificationService";

    public static final String ACTION_START = "belrazo.intent.action.START_NOTIFICATION";
    public static final String ACTION_MESSAGE = "belrazo.intent.action.NOTIFICATION";
    static final String EXTRA_INTENT_SERVICE = "belrazo.push.intentservice";
    private static final String[] SETTINGS = {EXTRA_INTENT_SERVICE, "belrazo.push.base_domain",
            "belrazo.push.https_domain", "belrazo.push.wss_domain"};
    private static final String PREFS_NAME = "belrazo_push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            saveSettings(intent);
        } else if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            deliver(intent);
        }
        return START_STICKY;
    }

    private void saveSettings(Intent intent) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String key : SETTINGS) {
            editor.putString(key, intent.getStringExtra(key));
        }
        editor.apply();
        Log.i(TAG, "push set up for {}", intent.getStringExtra("belrazo.push.base_domain"));
    }

    private void deliver(Intent message) {
        String service = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(EXTRA_INTENT_SERVICE, null);
        if (!TextUtils.isEmpty(service)) {
            Intent forward = new Intent(message);
            forward.setAction(null);
            forward.setComponent(new ComponentName(getPackageName(), service));
            if (startService(forward) != null) {
                return;
            }
            Log.w(TAG, "deliver(), push service {} not found", service);
        }
        NotificationHandler.handleMessage(this, message, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
