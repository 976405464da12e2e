package com.belrazo.sdk.notification;

import android.content.Intent;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

/**
 * The push notifications of the SDK: which push service the app uses, the token of this device,
 * and the meet or chat that a notification is about.
 */
public interface NotificationManager {
    /**
     * Registers the SDK's own push handling with the named intent service.
     */
    void useBuiltInPushNotification(String serviceName);

    /**
     * Hands the push token of this device to the SDK.
     */
    void setNotificationDeviceToken(String token);

    /**
     * Looks up the meet that a meet notification's intent names.
     */
    void fetchMeetFromMeetNotification(Intent data, ApiCallback<Meet> callback);

    /**
     * Looks up the chat that a chat notification's intent names.
     */
    void fetchChatFromChatNotification(Intent data, ApiCallback<Chat> callback);
}
