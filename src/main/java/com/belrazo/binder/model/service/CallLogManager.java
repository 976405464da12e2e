/*
 * Manages the attached member's call logs over the SDK client. It subscribes to the member's call
 * log list, creates, updates and deletes single logs, and keeps a cache of UserCallLog objects
 * keyed by log id. attachItemListener must run first, since the list and update calls return
 * without sending anything while no member is set. A subscribed list request hands the full list
 * to handleCallLogsResponse and later change batches to handleCallLogsUpdate, which edits the
 * cache and reports the changes to the attached listener. The cache is read and written only
 * inside blocks synchronized on the cache itself.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CallLogManager implements ContentApi {
    private static final String TAG = "bi";
    /**
     * Call logs by id. Entries are added by list responses and ADD changes, removed by DELETE
     * changes and emptied by stopLoading, so one UserCallLog instance is reused for the same id
     * across responses.
     */
    private final Map<String, UserCallLog> callLogCache = new HashMap<String, UserCallLog>();
    private Member user;
    /**
     * Request id of the live list subscription, or null when there is none; cancelSubscription
     * uses it to cancel and then resets it.
     */
    private String subscriptionId;

    private final SdkApi apiClient;
    private ItemListener listener;

    public CallLogManager() {
        apiClient = BinderSdk.getSdk();
    }

    /**
     * Sets the member whose call logs are requested and the listener for change batches. Both stay
     * until replaced, except that stopLoading clears the listener.
     */
    @Override
    public void attachItemListener(Member model, ItemListener listener) {
        this.user = model;
        this.listener = listener;
    }

    /**
     * Starts a subscribed list request. Any earlier subscription is cancelled first, so at most
     * one live subscription is tracked in subscriptionId.
     */
    @Override
    public void loadItems(final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        if (!checkUserValid()) {
            return;
        }

        cancelSubscription();

        Request req = new Request("RETRIEVE_LIST");
        // The random id serves both as the request id and as the handle later passed to
        // cancelRequest; the listener is registered under it before the request goes out at the
        // end of the method.
        subscriptionId = UUID.randomUUID().toString();

        apiClient.sendRequestWithCallback(subscriptionId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                // Full list of call logs.
                handleCallLogsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Incremental ADD / UPDATE / DELETE changes.
                handleCallLogsUpdate(response);
            }


        });

        req.setRequestId(subscriptionId);
        req.setObjectId(user.getObjectId());
        // Marks the request as a subscription, so besides the full list, change batches for this
        // id arrive through onResponse of the listener above.
        req.setSubscribe(true);
        req.addParam("property", "call_logs");

        Log.i(TAG, "subscribeCallLogs: req={}", req);

        apiClient.sendRequest(req);
    }

    /**
     * Fetches the full list once, without subscribing and without touching an existing
     * subscription; the result still passes through handleCallLogsResponse, so cached objects are
     * reused and new ones cached.
     */
    @Override
    public void reloadItems(final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        if (!checkUserValid()) {
            return;
        }

        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(user.getObjectId());
        req.addParam("property", "call_logs");

        Log.i(TAG, "subscribeCallLogs: req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCallLogsResponse(response, callback);
            }
        });
    }

    /**
     * Sends a USER_CREATE_CALL_LOG request built from the ItemQuery fields: startIndex as call
     * type, count as call status, sortOrder as client type and flags as peer client type are
     * always sent, while keyword, filter, cursor and type go out as board id, session key, peer
     * user id and peer SIP address only when non-empty.
     */
    @Override
    public void queryItem(ItemQuery param, final AsyncCallbacks.Callback<UserCallLog> callback) {
        if (param == null) {
            Log.w(TAG, "createCallLog: <param> cannot be null!");
            return;
        }

        Request req = new Request("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(user.getObjectId());
        req.addParam("call_type", param.startIndex);
        req.addParam("call_status", param.count);
        req.addParam("call_client_type", param.sortOrder);

        if (!StringUtils.isEmpty(param.keyword)) {
            req.addParam("board_id", param.keyword);
        }

        if (!StringUtils.isEmpty(param.filter)) {
            req.addParam("session_key", param.filter);
        }

        if (!StringUtils.isEmpty(param.cursor)) {
            req.addParam("peer_user_id", param.cursor);
        }

        req.addParam("peer_client_type", param.flags);

        if (!StringUtils.isEmpty(param.type)) {
            req.addParam("peer_sip_address", param.type);
        }

        Log.i(TAG, "createCallLog: req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "onResponse: no response content!");
                    return;
                }

                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // On success the callback gets a new UserCallLog holding only the returned
                    // call_log_id and the member id, or null when the response has no data; this
                    // log is not put into the cache.
                    UserCallLog log = null;
                    ResponseData userLog = response.getData();
                    if (userLog != null) {
                        String userLogId = userLog.getString("call_log_id");
                        log = new UserCallLog();
                        log.setObjectId(user.getObjectId());
                        log.setId(userLogId);
                    }

                    if (callback != null) {
                        callback.onCompleted(log);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Sends a USER_UPDATE_CALL_LOG request that changes only the status of the given log, with
     * client type fixed at 10; on success the callback receives null.
     */
    @Override
    public void setItemOrder(UserCallLog log, int status, final AsyncCallbacks.Callback<Void> callback) {
        if (log == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        Request req = new Request("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(log.getId());
        req.setObjectId(user.getObjectId());
        req.addParam("call_status", status);
        req.addParam("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "updateCallLog: response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Same update as setItemOrder, but board id and session key are also sent, each only when
     * non-empty, so an empty value leaves that field out of the request.
     */
    @Override
    public void updateItemInfo(UserCallLog log, int status, String sessionKey, String boardId,
                               final AsyncCallbacks.Callback<Void> callback) {
        if (log == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        Request req = new Request("USER_UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(log.getId());
        req.setObjectId(user.getObjectId());
        req.addParam("call_status", status);
        if (!StringUtils.isEmpty(boardId)) {
            req.addParam("board_id", boardId);
        }

        if (!StringUtils.isEmpty(sessionKey)) {
            req.addParam("session_key", sessionKey);
        }

        req.addParam("call_client_type", 10);

        Log.i(TAG, "updateCallLog: req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Asks the server to delete one log by id. The cache is not changed here; the entry leaves the
     * cache only when a DELETE change arrives through the subscription.
     */
    @Override
    public void deleteItem(final UserCallLog log, final AsyncCallbacks.Callback<Void> callback) {
        if (log == null) {
            Log.w(TAG, "deleteCallLog: <log> cannot be null!");
            return;
        }

        Request req = new Request("USER_DELETE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(user.getObjectId()); // user id
        req.addParam("call_log_id", log.getId()); // call log id

        Log.i(TAG, "deleteCallLog: req={}", req);

        apiClient.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Sends a delete request with no callback for every cached log while holding the cache lock;
     * the cache itself stays as it is until DELETE changes come back.
     */
    @Override
    public void reload() {
        synchronized (callLogCache) {
            Set<Map.Entry<String,UserCallLog>> entries = callLogCache.entrySet();
            if (entries != null) {
                for (Map.Entry<String, UserCallLog> entry : entries) {
                    deleteItem(entry.getValue(), null);
                }
            }
        }
    }

    /**
     * Cancels the subscription, empties the cache and drops the listener. The member set by
     * attachItemListener is kept, so loadItems can run again afterwards.
     */
    @Override
    public void stopLoading() {
        cancelSubscription();
        synchronized (callLogCache) {
            callLogCache.clear();
        }
        listener = null;
    }

    /**
     * Turns a full list response into UserCallLog objects in the order the server sent them,
     * reusing cached instances by id and caching new ones. The callback gets null rather than an
     * empty list when the data or its call_logs list is missing, and onError on a non-success
     * status.
     */
    private void handleCallLogsResponse(JsonResponse response,
                                        final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsResponse: no response content!");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<UserCallLog> callLogs = null;
            ResponseData result = response.getData();
            if (result != null) {
                List<ResponseData> array = result.getList("call_logs");
                if (array != null) {
                    callLogs = new ArrayList<UserCallLog>();
                    synchronized (callLogCache) {
                        for (ResponseData respl : array) {
                            String callId = respl.getString("id");
                            UserCallLog enl = callLogCache.get(callId);
                            if (enl == null) {
                                enl = new UserCallLog();
                                enl.setId(callId);
                                // New entries here take their object id from the profile settings,
                                // while the ADD path in handleCallLogsUpdate uses the attached
                                // member's id.
                                enl.setObjectId(MyProfileInteractorImpl.getInstance()
                                        .getSettings()
                                        .getObjectId());

                                callLogCache.put(callId, enl);
                            }

                            callLogs.add(enl);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(callLogs);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one change batch. Each entry carries an id and an operation of ADD, UPDATE or
     * DELETE, and any other operation is ignored. Example: ADD a, UPDATE b, DELETE c with b and c
     * cached gives added [a], updated [b], deleted [c], while an UPDATE or DELETE for an id that
     * is not cached is dropped.
     */
    private void handleCallLogsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsUpdate(), no response content!");
            return;
        }

        if (!checkUserValid()) {
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ResponseData> changelogs = null;
            List<UserCallLog> added = null;
            List<UserCallLog> updated = null;
            List<UserCallLog> deleted = null;

            ResponseData result = response.getData();
            if (result != null) {
                changelogs = result.getList("call_logs");
                synchronized (callLogCache) {
                if (changelogs != null) {
                    for (ResponseData changelog : changelogs) {
                        String id = changelog.getString("id");
                        String opration = changelog.getString("operation");
                        if ("ADD".equals(opration)) {
                            // An ADD for an id that is already cached reuses that entry and still
                            // reports it as added.
                            UserCallLog callLog = callLogCache.get(id);
                            if (callLog == null) {
                                callLog = new UserCallLog();
                                callLog.setId(id);
                                callLog.setObjectId(user.getObjectId());
                                callLogCache.put(id, callLog);
                            }

                            if (added == null) {
                                added = new ArrayList<UserCallLog>();
                            }

                            added.add(callLog);

                        } else if ("UPDATE".equals(opration)) {
                            UserCallLog callLog = callLogCache.get(id);
                            if (callLog != null) {
                                if (updated == null) {
                                    updated = new ArrayList<UserCallLog>();
                                }

                                updated.add(callLog);
                            }

                        } else if ("DELETE".equals(opration)) {
                            // remove returns null for an unknown id, so only logs that were in the
                            // cache are reported as deleted.
                            UserCallLog callLog = callLogCache.remove(id);
                            if (callLog != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<UserCallLog>();
                                }

                                deleted.add(callLog);
                            }
                        }
                    }
                }
                }
            }

            // Listener calls run after the lock is released, with one call per non-empty group in
            // the order added, updated, deleted; added logs go to onItemsLoaded and updated logs
            // to onItemsAdded.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onItemsLoaded(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    listener.onItemsAdded(updated);
                }

                if (deleted != null && !deleted.isEmpty()) {
                    listener.onItemsRemoved(deleted);
                }
            }
        }
    }

    /**
     * Checks only that attachItemListener has set a member, and logs a warning when it has not.
     */
    private boolean checkUserValid() {
        if (user == null) {
            Log.w(TAG, "checkUserValid: current user object is null!");
            return false;
        }

        return true;
    }

    /**
     * Cancels the live subscription by its id and clears the id, so a second call does nothing.
     */
    private void cancelSubscription() {
        if (!StringUtils.isEmpty(subscriptionId)) {

            apiClient.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }
}
