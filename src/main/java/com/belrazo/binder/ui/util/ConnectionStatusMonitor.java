/*
 * Turns the SDK's connection state changes into small integer codes delivered through one
 * caller-supplied callback, registering and unregistering its listener with the SDK.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.isdk.SdkApi;

/**
 * Keeps only the latest listener: adding again detaches the one before, and
 * removeConnectionListener detaches the latest.
 */
public class ConnectionStatusMonitor {

    /**
     * The SDK instance is taken once when the monitor is constructed and used for both registering
     * and removing.
     */
    final private SdkApi connectionManager = BinderSdk.getSdk();
    private SdkApi.StateListener listener;

    // Reports 0 for none, 1 for connected, 2 for disconnected and 3 while connecting
    public void addConnectionListener(final ApiCallbacks.Callback<Integer> callback) {
        // Dropping the previous listener first keeps repeated calls from stacking listeners on the
        // SDK.
        removeConnectionListener();
        listener = new SdkApi.StateListener() {
            @Override
            public void onStateChanged(SdkApi.ConnectionState state, SdkApi.ProxyError proxyError, SdkApi.ErrorType errorType) {
                // Connecting and reconnecting both report 3; a null callback leaves the listener
                // registered but silent.
                switch (state) {
                    case NONE:
                    {
                        if (callback != null) {
                            callback.onCompleted(0);
                        }
                        break;
                    }
                    case CONNECTED:
                    {
                        if (callback != null) {
                            callback.onCompleted(1);
                        }
                        break;
                    }
                    case DISCONNECTED:
                    {
                        if (callback != null) {
                            callback.onCompleted(2);
                        }
                        break;
                    }
                    case CONNECTING:
                    case RECONNECTING:{
                        if (callback != null) {
                            callback.onCompleted(3);
                        }
                        break;
                    }
                }
            }
        };
        connectionManager.addStateListener(listener);
    }

    public void removeConnectionListener() {
        if (listener != null) {
            connectionManager.removeStateListener(listener);
            // Clearing the field makes a second removal a no-op.
            listener = null;
        }
    }
}
