/*
 * Turns the system proxy-change broadcast into a listener callback. create stores the listener,
 * start registers a receiver for android.intent.action.PROXY_CHANGE, and each matching broadcast
 * calls the listener's onChanged.
 */
package com.belrazo.meetsdk.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ProxyChangeMonitor {
    private static final String TAG = "e";

    private Context context;
    private ProxyChangeReceiver receiver;
    private ProxyChangeListener _listener;

    private ProxyChangeMonitor(Context context) {
        this.context = context;
    }

    public static ProxyChangeMonitor create(Context context, ProxyChangeListener listener) {
        ProxyChangeMonitor instance = new ProxyChangeMonitor(context);
        instance._listener = listener;
        return instance;
    }

    public void start() {
        registerReceiver();
    }

    private void onProxyChanged() {
        // A null listener is allowed; broadcasts are then received and dropped.
        if(_listener != null) {
            _listener.onChanged();
        }
    }

    private void registerReceiver() {
        // A non-null receiver means start already ran, so repeated calls never register a second
        // receiver.
        if(receiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PROXY_CHANGE");
        receiver = new ProxyChangeReceiver();
        // Registering on the application context ties the receiver to the application rather than
        // to the component that was passed in.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    private class ProxyChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.intent.action.PROXY_CHANGE")) {
                onProxyChanged();
            }
        }
    }

    public interface ProxyChangeListener {
        void onChanged();
    }
}
