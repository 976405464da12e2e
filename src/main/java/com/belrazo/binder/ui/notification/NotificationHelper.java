package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.util.Log;

/**
 * Opens what a tapped notification is about: the binder of its message.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Set on the intents that notifications start the app with.
     */
    static final String EXTRA_FROM_NOTIFICATION = "belrazo_from_notification";
    static final String EXTRA_REMOTE = "belrazo_remote_notification";

    private NotificationHelper() {
    }

    public static boolean isNotificationIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
    }

    /**
     * When the screen was started from a notification, opens the binder of its message and
     * clears the notification; any other intent is left alone.
     */
    public static void handleIntent(final Activity activity, Intent intent) {
        if (!isNotificationIntent(intent)) {
            return;
        }
        intent.removeExtra(EXTRA_FROM_NOTIFICATION);
        final String binderId = intent.getStringExtra(com.belrazo.sdk.notification.NotificationHelper.BINDER_ID);
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        com.belrazo.sdk.notification.NotificationHelper.clearNotificationByBinderId(binderId);
        BinderUtils.getBinderById(binderId, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard board) {
                if (board != null && !activity.isFinishing()) {
                    Navigator.navigateToBinderScreen(activity, board);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "handleIntent(), binder {} not found: {} {}", binderId, errorCode, message);
            }
        });
    }
}
