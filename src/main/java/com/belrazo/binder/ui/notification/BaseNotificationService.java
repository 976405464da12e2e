package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Intent;

/**
 * The base of the push services that an app built on the SDK declares: each message it is
 * handed goes to onMessage, which shows the service's messages as notifications.
 */
public abstract class BaseNotificationService extends IntentService {
    private static final String TAG = "BaseNotificationService";

    public BaseNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(intent);
        }
    }

    /**
     * Shows the message; a subclass may handle its own messages first.
     */
    protected void onMessage(Intent message) {
        NotificationHandler.handleMessage(this, message, true);
    }
}
