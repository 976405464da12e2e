package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

/**
 * Shows the push messages of the service as system notifications. A tap on one opens the app
 * with the message's extras, which NotificationHelper reads to open its binder; its reply action
 * sends a message to the binder.
 */
public class NotificationHandler {
    private static final String TAG = "NotificationHandler";

    private NotificationHandler() {
    }

    /**
     * @param data the message, its payload as extras.
     * @param remote whether it came from the push service, rather than the app's own connection.
     */
    public static void handleMessage(Context context, Intent data, boolean remote) {
        if (!com.belrazo.sdk.notification.NotificationHelper.preProcessMXNotification(data)) {
            Log.d(TAG, "handleMessage(), not a message for this user");
            return;
        }
        boolean meetCall = "MIA".equals(data.getStringExtra(com.belrazo.sdk.notification.NotificationHelper.ACTION_LOC_KEY));
        if (meetCall && MeetManager.isMeetInProgress()) {
            // someone calls me into another meet during this one: a tip tells of it, nothing rings
            MeetManager.checkReceivedCall(data.getStringExtra("session_key"));
        } else if (meetCall && !MeetManager.isAlreadyRinging()) {
            // someone calls me into a meet: the meet that the message names rings
            new NotificationManagerImpl().fetchMeetFromMeetNotification(data, new ApiCallback<Meet>() {
                @Override
                public void onCompleted(Meet meet) {
                    RingManager.getInstance().startRing(((MeetImpl) meet).getUserBinder());
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "handleMessage(), the meet to ring is not found: {} {}", errorCode, message);
                }
            });
        }
        String text = com.belrazo.sdk.notification.NotificationHelper.getNotificationMessageText(context, data);
        if (TextUtils.isEmpty(text)) {
            Log.d(TAG, "handleMessage(), a message without text");
            return;
        }
        String binderId = data.getStringExtra(com.belrazo.sdk.notification.NotificationHelper.BINDER_ID);
        int notificationId = NotificationIds.obtainNotificationId(context, binderId);

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            Log.w(TAG, "handleMessage(), the app has no screen to open");
            return;
        }
        open.putExtras(data);
        open.putExtra(NotificationHelper.EXTRA_FROM_NOTIFICATION, true);
        open.putExtra(NotificationHelper.EXTRA_REMOTE, remote);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                SdkDelegate.getInstance().getNotificationChannelId())
                .setSmallIcon(R.drawable.mx_notification)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pending)
                .setAutoCancel(true);
        // A reply typed on the notification goes to DirectReplyActivity, which sends it to the binder.
        Intent reply = new Intent(context, DirectReplyActivity.class).putExtra("binder_id", binderId);
        builder.addAction(new NotificationCompat.Action.Builder(R.drawable.mx_notification, context.getString(R.string.Reply),
                PendingIntent.getActivity(context, notificationId, reply, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
                .addRemoteInput(new RemoteInput.Builder("key_text_reply").setLabel(context.getString(R.string.Reply)).build())
                .build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }
}
