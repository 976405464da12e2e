/*
 * Bridges push notifications to the SDK: it starts the push service with the stored domains,
 * forwards the device token, and turns the extras of a notification Intent into a Meet or Chat
 * delivered through an ApiCallback. The three domains are mutable fields that start null and are
 * read only by useBuiltInPushNotification, so the setters must run before it. Both fetch methods
 * look up a UserBoard asynchronously, wrap it in MeetImpl or ChatImpl, and map lower-layer error
 * codes through ErrorCodeUtils before reporting.
 */
package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

public class NotificationManagerImpl implements NotificationManager {
    private static final String logTag = NotificationManagerImpl.class.getSimpleName();
    /**
     * These domains are not used by either fetch method.
     */
    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;

    @Override
    public void useBuiltInPushNotification(String serviceName) {
        Log.i(logTag, "useBuiltInPushNotification() called with: intentServiceClassName = {}", serviceName);
        SdkDelegate.startRemoteService(SdkDelegate.getContext(), serviceName,
                getBaseDomain(), getHttpsDomain(), getWssDomain());
    }

    @Override
    public void setNotificationDeviceToken(String token) {
        Log.i(logTag, "setNotificationDeviceToken() called with: token = {}", token);

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the SDK; the
        // method logs and returns.
        if (TextUtils.isEmpty(token)) {
            Log.e(logTag, "setNotificationDeviceToken: user is not linked or empty token");
            return;
        }

        BinderSdk.getSdk().setDeviceToken(token);
    }

    @Override
    public void fetchMeetFromMeetNotification(Intent data, final ApiCallback<Meet> callback) {
        Log.d(logTag, "fetchMeetFromMeetNotification called.");
        // The meet is located by the "session_key" extra; a missing extra gives null, which is
        // passed on unchanged to the query.
        String sessionKey = data.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(sessionKey, new ApiCallback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                Log.d(logTag, "fetchMeetFromMeetNotification() fetch meet success.");
                Meet meet = new MeetImpl(userBoard);
                callback.onCompleted(meet);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                // The message is derived from the converted code, so the errorMessage received
                // here reaches only the log, never the caller.
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    @Override
    public void fetchChatFromChatNotification(Intent data, final ApiCallback<Chat> callback) {
        Log.d(logTag, "fetchChatFromMeetNotification called.");
        // The chat is located by the "board_id" extra and fetched through a new user-binders
        // interactor from the factory.
        String chatId = data.getStringExtra("board_id");
        InteractorFactory.getInstance().makeUserBindersInteractor().fetchUserBinder(chatId, new AsyncCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard userBoard) {
                Log.d(logTag, "fetchChatFromMeetNotification fetch chat success.");
                // A successful fetch can still yield no board. That case is reported as error 8
                // with a fixed message and bypasses ErrorCodeUtils, unlike the onError path.
                if (userBoard != null) {
                    Chat chat = new ChatImpl(userBoard);
                    callback.onCompleted(chat);
                } else {
                    callback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                // As in the meet path, the message is rebuilt from the converted code and the
                // original text is dropped.
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Sets both connection domains together; the base domain has its own setter, and
     * useBuiltInPushNotification forwards all three.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }
}
