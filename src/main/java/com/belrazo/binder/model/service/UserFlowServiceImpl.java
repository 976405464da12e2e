/*
 * Tracks the current user's flows through one persistent subscription and lets callers dismiss a
 * flow. subscribe sends a persistent RETRIEVE_LIST request: detailed responses are turned into a
 * list for the caller's callback, and plain responses become added, updated and deleted batches
 * for the registered listener. Both paths share flowsById, so a cached flow id maps to one
 * UserFlow instance. requestId marks the live subscription, and both subscribe and cancel cancel
 * it before anything else.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserFlow;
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
import java.util.UUID;

import static com.belrazo.isdk.response.JsonResponse.ResponseStatus.SUCCESS;

public class UserFlowServiceImpl implements UserFlowService {
    private final static String TAG = "br";

    private final SdkApi client;

    /**
     * May be null, in which case change batches are still computed and the cache updated, but
     * nobody is told.
     */
    private UserFlowListener listener;
    /**
     * Filled by list responses and ADD updates, and an id leaves it only through a DELETE update;
     * unsubscribe does not clear it.
     */
    private Map<String, UserFlow> flowsById;

    /**
     * Id of the open subscription request, or null when none is open.
     */
    private String requestId;

    public UserFlowServiceImpl() {
        this.flowsById = new HashMap<String, UserFlow>();
        this.client = BinderSdk.getSdk();
    }

    @Override
    public void setListener(UserFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribe(AsyncCallbacks.Callback<List<UserFlow>> callback) {
        // The plain overload subscribes without the is_todo flag.
        subscribe(false, callback);
    }

    public void subscribe(boolean todo, final AsyncCallbacks.Callback<List<UserFlow>> callback) {
        Log.i(TAG, "subscribe");
        // Any earlier subscription is cancelled first, so at most one persistent request is
        // tracked at a time.
        unsubscribe();

        // create request
        Request req = new Request("RETRIEVE_LIST");

        // add callback listener
        requestId = UUID.randomUUID().toString();
        // The listener is registered under the new requestId before the request carrying that id
        // is sent.
        client.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                // handle subscription update
                handleUpdate(res);
            }

            @Override
            public void onDetailedResponse(JsonResponse res, String requestId) {
                // handle list response
                handleListResponse(res, callback);
            }
        });

        req.setRequestId(requestId);
        req.setUserId(client.getUserId());

        // enable subscription
        req.setPersistent(true);

        // add parameters
        req.addParam("property", "user_flows");
        if (todo) {
            req.addFlag("is_todo");
        }

        Log.i(TAG, "subscribe(), req={}", req);
        // No per-call listener is passed, because responses are handled by the one registered
        // under requestId.
        client.sendRequest(req, null);
    }

    @Override
    public void dismiss(UserFlow flow, final Callback<Void> callback) {
        Log.i(TAG, "dismiss: flow={}", flow);
        // A null flow is rejected locally with error code 404 and no request is sent.
        if (flow == null) {
            Log.w(TAG, "dismiss: <flow> must not be null!");
            if (callback != null) {
                callback.onError(404, "No flow object");
            }
            return;
        }

        Request req = new Request("DISMISS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(client.getUserId());
        req.addParam("flow_id", flow.getId());

        Log.i(TAG, "dismiss: req={}", req);
        // The outcome only reaches the callback; flowsById is left unchanged, so the flow stays
        // cached until a DELETE update removes it.
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getStatus() == SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        unsubscribe();
    }

    private void unsubscribe() {
        // Cancelling only when an id is set means repeated cancel or subscribe calls do nothing
        // when no subscription is open.
        if (!StringUtils.isEmpty(requestId)) {
            client.cancelRequest(requestId);
            requestId = null;
        }
    }

    private void handleListResponse(JsonResponse res, AsyncCallbacks.Callback<List<UserFlow>> callback) {
        // A null response is only logged and the callback is not invoked; a non-success status
        // passes the server's error code and description through.
        if (res == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (res.getStatus() == SUCCESS) {
            List<UserFlow> result = new ArrayList<UserFlow>();
            ResponseData data = res.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("user_flows");
                if (items != null && !items.isEmpty()) {
                    for (ResponseData info : items) {
                        String fid = info.getString("id");
                        // Existing instances are reused so the objects returned here are the same
                        // ones later passed to the listener; a new flow takes the current user id
                        // as its object id.
                        UserFlow uflow = flowsById.get(fid);
                        if (uflow == null) {
                            uflow = new UserFlow();
                            uflow.setObjectId(client.getUserId());
                            uflow.setId(fid);
                            flowsById.put(fid, uflow);

                        }
                        result.add(uflow);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(res.getErrorCode(), res.getErrorDescription());
            }
        }
    }

    private void handleUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (res.getStatus() == SUCCESS) {
            List<UserFlow> added = null;
            List<UserFlow> updated = null;
            List<UserFlow> deleted = null;
            ResponseData data = res.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("user_flows");
                // An empty or missing user_flows list returns before anyone is notified.
                if (items == null || items.isEmpty()) return;
                for (ResponseData info : items) {
                    String fid = info.getString("id");
                    String opcode = info.getString("operation");
                    if ("ADD".equals(opcode)) {
                        UserFlow uflow = flowsById.get(fid);
                        if (uflow == null) {
                            uflow = new UserFlow();
                            uflow.setObjectId(client.getUserId());
                            uflow.setId(fid);
                            flowsById.put(fid, uflow);
                        }
                        if (added == null) {
                            added = new ArrayList<>();
                        }
                        added.add(uflow);
                    } else if ("UPDATE".equals(opcode)) {
                        UserFlow uflow = flowsById.get(fid);
                        // UPDATE reports only flows already cached, and the UserFlow itself is not
                        // modified here.
                        if (uflow != null) {
                            if (updated == null) {
                                updated = new ArrayList<>();
                            }
                            updated.add(uflow);
                        }
                    } else if ("DELETE".equals(opcode)) {
                        // DELETE removes the flow from the cache and reports the removed instance;
                        // an unknown id is ignored.
                        UserFlow uflow = flowsById.remove(fid);
                        if (uflow != null) {
                            if (deleted == null) {
                                deleted = new ArrayList<>();
                            }
                            deleted.add(uflow);
                        }
                    }
                }
            }
            // Batches fire in the order added, updated, deleted and only when non-empty; e.g.
            // items [ADD a, UPDATE b, DELETE a] with b uncached give onAdded([a]) then
            // onDeleted([a]), and onUpdated is skipped.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onAdded(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    listener.onUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    listener.onDeleted(deleted);
                }
            }
        }
    }
}
