/*
 * Passes a push registration id to the SDK as its device token; unregistering only writes a log
 * line.
 */
package com.belrazo.binder.device;

import android.content.Context;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.isdk.SdkApi;
import com.belrazo.util.Log;

public final class DeviceRegistration {
    private static final String TAG = "a";

    /**
     * The token is sent only when regId is non-empty and the SDK is online; the method returns
     * true in every case.
     */
    public static boolean registerDevice(Context context, String regId) {
        if (!StringUtils.isEmpty(regId) && (BinderSdk.getSdk().getSyncState() == SdkApi.DataState.ONLINE)) {
            Log.i(TAG, "registering device (regId = " + regId + ")");
            BinderSdk.getSdk().setDeviceToken(regId);
        }
        return true;
    }

    public static void unregisterDevice(Context context, String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
    }
}
