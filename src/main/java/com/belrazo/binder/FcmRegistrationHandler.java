/*
 * Turns push delivery on or off through ToggleContract. onShow enables auto-init and registers the
 * current token with DeviceRegistration. onHide reverses that in the opposite order.
 */
package com.belrazo.binder;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrazo.binder.device.DeviceRegistration;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.contract.ToggleContract;
import com.belrazo.util.Log;

public class FcmRegistrationHandler implements ToggleContract {
    private static final String TAG = "j";

    @Override
    public void onShow() {
        Log.i(TAG, "registered FCM");
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        DeviceRegistration.registerDevice(SdkDelegate.getContext(), FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onHide() {
        Log.i(TAG, "unRegistered FCM");
        // Unregistering comes first, while getToken still returns the token the device was
        // registered with, because deleteInstanceId below removes it.
        DeviceRegistration.unregisterDevice(SdkDelegate.getContext(), FirebaseInstanceId.getInstance().getToken());
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        // deleteInstanceId blocks, so it runs on a background thread. A failure there is only
        // printed, and the device stays unregistered either way.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

}
