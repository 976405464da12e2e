package com.belrazo.binder.ui.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.sdk.R;

/**
 * Tells the user of a call that they missed, with a notification that opens the call log.
 */
public class MissedCallReceiver extends BroadcastReceiver {
    private static final String TAG = "MissedCallReceiver";
    private static final int NOTIFICATION_ID = 0x4D43;

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra("content_text");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent open = FragmentTypes.createCallHistoryIntent(context);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                SdkDelegate.getInstance().getNotificationChannelId())
                .setSmallIcon(R.drawable.mx_notification)
                .setContentTitle(context.getString(R.string.mx_missed_call))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
