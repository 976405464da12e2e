/*
 * Receives push messages and turns each one into an Intent for NotificationHandler. Every
 * key-value pair from the message's data map is copied as a string extra. The Intent is then
 * passed on with the flag set to true.
 */
package com.belrazo.binder;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.binder.ui.notification.NotificationHandler;
import com.belrazo.util.Log;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private final static String TAG = FCMService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "onMessageReceived...");
        Intent data = new Intent();
        Map<String, String> messageMap = message.getData();
        // Only getData() is copied, so any other part of the message does not reach the handler.
        for (String key : messageMap.keySet()) {
            data.putExtra(key, messageMap.get(key));
        }

        NotificationHandler.handleMessage(this, data, true);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
