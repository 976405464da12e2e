package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The id of the system notification shown for each binder, so that a new message of the binder
 * replaces its last notification and opening the binder clears it.
 */
public class NotificationIds {
    private static final String TAG = "NotificationIds";
    private static final String PREFS_NAME = "belrazo_notification_ids";
    private static final String KEY_NEXT = "next_id";
    private static final int FIRST_ID = 1000;

    private NotificationIds() {
    }

    /**
     * @return the binder's notification id, or -1 when none was shown for it.
     */
    public static int getNotificationId(Context context, String binderId) {
        if (TextUtils.isEmpty(binderId)) {
            return -1;
        }
        return prefs(context).getInt(binderId, -1);
    }

    /**
     * The binder's notification id, made the first time the binder has one to show.
     */
    public static synchronized int obtainNotificationId(Context context, String binderId) {
        int id = getNotificationId(context, binderId);
        if (id != -1) {
            return id;
        }
        SharedPreferences prefs = prefs(context);
        id = prefs.getInt(KEY_NEXT, FIRST_ID);
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_NEXT, id + 1);
        if (!TextUtils.isEmpty(binderId)) {
            editor.putInt(binderId, id);
        }
        editor.apply();
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
