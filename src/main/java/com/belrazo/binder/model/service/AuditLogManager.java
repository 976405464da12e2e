/*
 * A process-wide singleton that subscribes to the current user's audit log through the SDK and
 * turns each pushed log record into an AuditLogEvent for one listener. subscribe does nothing
 * while a subscription id is held, so repeated calls keep a single subscription. unsubscribe sends
 * the matching unsubscribe request, cancels the id and clears it so subscribe can start again.
 * Only plain responses are handled; detailed responses are ignored.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuditLogManager implements AuditLogService {

    private static final String TAG = "d";
    /**
     * volatile so a thread that passes the unlocked check in getInstance sees a fully built
     * instance.
     */
    private static volatile AuditLogManager instance;
    private String subscriptionId;
    private SdkApi binderSdk = BinderSdk.getSdk();
    private AuditLogListener listener;

    /**
     * Creates the instance lazily on the first call. The lock used is MyProfileInteractorImpl.class.
     */
    public static AuditLogManager getInstance() {
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first one creates the instance.
                if (instance == null) {
                    instance = new AuditLogManager();
                }
            }
        }
        return instance;
    }

    public void setListener(AuditLogListener listener) {
        this.listener = listener;
    }

    public void subscribe() {
        if (StringUtils.isEmpty(subscriptionId)) {
            subscriptionId = UUID.randomUUID().toString();
            Request request = new Request("SUBSCRIBE_USER_AUDIT_LOG");
            request.setRequestId(subscriptionId);
            // Both subscribe and unsubscribe address the current user's id taken from the SDK.
            request.setObjectId(binderSdk.getUserId());
            binderSdk.sendRequestWithCallback(subscriptionId, new SdkApi.DetailedResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleAuditLog(response);
                }

                @Override
                public void onDetailedResponse(JsonResponse response, String requestId) {

                }
            });
            Log.i(TAG, "subscribe: req={}", request);
            binderSdk.sendRequest(request, null);
        }
    }

    public void unsubscribe() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            Log.i(TAG, "cleanup");
            Request request = new Request("UNSUBSCRIBE_USER_AUDIT_LOG");
            request.setRequestId(subscriptionId);
            request.setObjectId(binderSdk.getUserId());
            // The unsubscribe request reuses the subscription's id, and the local callback is
            // cancelled after that request is sent. Clearing the id lets subscribe start a fresh
            // subscription.
            binderSdk.sendRequest(request, null);
            binderSdk.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    private void handleAuditLog(JsonResponse response) {
        // Replies without success status, data or an audit_log object produce no event.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            if (data != null) {
                ResponseData auditLog = data.getObject("audit_log");
                if (auditLog != null) {
                    Map<String, String> extraInfo = new HashMap<>();
                    int actionId = auditLog.getInt("action_id");
                    String boardId = auditLog.getString("board_id");
                    long feedId = auditLog.getLong("feed_id");
                    ResponseData extWrapper = auditLog.getObject("extra_info");
                    if (extWrapper != null) {
                        List<String> keys = extWrapper.getKeys();
                        if (keys != null) {
                            // Only non-empty string values are copied into extraInfo. Example:
                            // extra_info {"a":"x","b":""} gives extraInfo {"a":"x"}.
                            for (String key : keys) {
                                String s = extWrapper.getString(key);
                                if (!StringUtils.isEmpty(s)) {
                                    extraInfo.put(key, s);
                                }
                            }
                        }
                    }
                    AuditLogEvent log = new AuditLogEvent();
                    log.actionId = actionId;
                    log.boardId = boardId;
                    log.feedId = feedId;
                    log.extraInfo = extraInfo;
                    // Without a listener the built event is dropped.
                    if (listener != null) {
                        listener.onLogEvent(log);
                    }
                }
            }
        }
    }
}
