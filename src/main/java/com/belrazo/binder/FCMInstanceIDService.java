/*
 * When the messaging token is refreshed, reads the new token and registers the device with it
 * through DeviceRegistration, using the SdkDelegate context.
 */
package com.belrazo.binder;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belrazo.binder.device.DeviceRegistration;
import com.belrazo.binder.ui.app.SdkDelegate;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    private final static String TAG = FCMInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The full token is written to the debug log.
        Log.d(TAG, "onTokenRefresh: " + refreshedToken);
        DeviceRegistration.registerDevice(SdkDelegate.getContext(), FirebaseInstanceId.getInstance().getToken());
    }

}
