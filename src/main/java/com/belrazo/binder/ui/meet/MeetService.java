/*
 * A foreground service that keeps the process alive while a meet runs. On creation it registers
 * with the app bus, posts a BusEvent with code 146, and starts in the foreground with a
 * low-priority notification that reopens the meet activity. An END_MEET intent stops it, and
 * onDestroy posts code 147 before unregistering. It cannot be bound.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ResourcesWrapper;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class MeetService extends Service {
    private static final String TAG = MeetService.class.getSimpleName();

    private Resources wrappedResources;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        BusProvider.getBus().register(this);
        BusProvider.getBus().post(new BusEvent(146));
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                SdkDelegate.getInstance().getNotificationChannelId());
        // -1 is NotificationCompat.PRIORITY_LOW.
        notificationBuilder.setPriority(-1);
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        notificationBuilder.setSmallIcon(R.drawable.mx_notification_small_icon);
        notificationBuilder.setColor(BrandingManager.getInstance().getBrandingColor());
        notificationBuilder.setContentTitle(getString(R.string.mx_notification_title));
        notificationBuilder.setContentText(getString(R.string.Meet_In_Progress));
        Intent notificationIntent = new Intent(this, FragmentTypes.getActivityClass(4));
        notificationIntent.putExtra("meet_foreground_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching pending intent take this
        // intent's extras instead of a new one being created.
        PendingIntent pintent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pintent);
        Notification notification = notificationBuilder.build();
        // Called from onCreate, so the service is in the foreground as soon as it exists.
        super.startForeground(-1001, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);
        if (intent != null) {
            // Any other action, or a null intent after a restart, leaves the service running.
            if ("belrazo.intent.action.END_MEET".equals(intent.getAction())) {
                super.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Posted before unregistering, while this service is still on the bus.
        BusProvider.getBus().post(new BusEvent(147));
        BusProvider.getBus().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public Resources getResources() {
        // While no wrapped instance is held, each call builds a new ResourcesWrapper around the
        // base resources.
        if (wrappedResources == null) {
            return new ResourcesWrapper(super.getResources());
        }
        return wrappedResources;
    }
}
