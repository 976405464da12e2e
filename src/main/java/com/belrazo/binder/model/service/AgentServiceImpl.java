/*
 * Sends agent requests through the shared SDK and keeps a map of one binder's agents current
 * through a subscription. setListener must come first, since it supplies the binder whose object
 * id subscribe sends and stamps on each agent, and the listener that receives add, update and
 * remove batches. subscribe registers two handlers under one random request id: detailed replies
 * load the map and answer the caller's callback, and plain replies apply changes and notify the
 * listener. The passcode, folder listing and import requests each use a fresh id. Folder listing
 * and import report success or the reply's error to an optional callback, while passcode replies
 * are only logged.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.Member;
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

public class AgentServiceImpl implements AgentService {

    private static final String TAG = "by";
    /**
     * Static and public, so every instance shares it; getTag returns it unchanged.
     */
    public static String tag = "";
    /**
     * Agents keyed by their id. The initial subscription reply fills it, and later ADD and DELETE
     * pushes change it. It is never cleared, so a second subscribe merges into what is already
     * here.
     */
    private Map<String, ClientDevice> agents = new HashMap<>();
    private SdkApi binderSdk;
    private String subscriptionId;
    private AgentListener listener;
    private Member binder;

    public AgentServiceImpl() {
        binderSdk = BinderSdk.getSdk();
    }

    @Override
    public void setListener(Member binder, AgentListener listener) {
        // A null binder makes subscribe and both reply handlers throw NullPointerException when
        // they read its object id.
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void subscribe(final AsyncCallbacks.Callback<List<ClientDevice>> callback) {
        // Drops any earlier subscription first, so this object holds a single subscription id at a
        // time.
        cancelSubscription();
        Request request = new Request("RETRIEVE_LIST");
        subscriptionId = UUID.randomUUID().toString();
        // Registered under the subscription id before the request carrying that id is sent.
        // Detailed responses carry the full list and go to handleAgentsResponse with the caller's
        // callback. Plain responses carry changes and go to handleAgentsUpdate, which reports to
        // the listener instead.
        binderSdk.sendRequestWithCallback(subscriptionId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleAgentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleAgentsUpdate(response);
            }
        });
        request.setRequestId(subscriptionId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addParam("property", "agents");
        Log.i(TAG, "subscribeAgents(), req={}", request);
        // No listener is passed here; the handlers registered above under subscriptionId are the
        // ones this method attaches to its replies.
        binderSdk.sendRequest(request, null);
    }

    @Override
    public void setPasscode(final ClientDevice agent, final String passcode) {

        // An empty or null passcode, or a null agent, stops here with only a warning; nothing is
        // sent and the caller is not told.
        if (StringUtils.isEmpty(passcode)) {
            Log.w(TAG, "<passcode> cannot be empty!");
            return;
        }
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }
        Request req = new Request("AGENT_REQUEST_SET_PASSCODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addParam("passcode", passcode);
        Log.i(TAG, "setPasscode(), req={}", req);
        // The reply is only logged, so callers cannot learn whether the passcode was accepted.
        binderSdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "setPasscode(), response={}", response);
            }
        });
    }

    @Override
    public void listAgentRootFolder(final ClientDevice agent,
                                     final AgentService.AgentFolderCallback callback) {
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }
        Request req = new Request("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());

        Log.i(TAG, "listAgentRootFolder(), req={}", req);
        binderSdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Hands back the same agent object that was passed in. The response data
                        // is not read here, and a null callback is simply skipped.
                        callback.onCompleted(agent);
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
     * Same pattern as listAgentRootFolder, but addressed by the entry's own entity and object
     * ids.
     */
    @Override
    public void listFolder(final BinderEntry entry,
                            final AgentService.EntryFolderCallback callback) {
        // A null entry returns with a warning, and the callback is never called in that case.
        if (entry == null) {
            Log.w(TAG, "<entry> cannot be null!");
            return;
        }
        Request req = new Request("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entry.getId());
        req.setObjectId(entry.getObjectId());
        Log.i(TAG, "listFolder(), req={}", req);
        binderSdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(entry);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void importEntryTo(final ClientDevice agent,
                               final BinderEntry entry,
                               String boardId,
                               final AsyncCallbacks.Callback<Void> callback) {
        // Null arguments and an empty boardId return before sending and without calling the
        // callback, so a caller waiting on it gets no answer.
        if (agent == null || entry == null) {
            Log.w(TAG, "<agent> or <entry> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(boardId)) {
            Log.w(TAG, "<destBinderId> cannot be empty!");
            return;
        }
        Request req = new Request("AGENT_REQUEST_UPLOAD_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        // Addressed to the agent, with the destination board and the entry id sent as parameters.
        req.setObjectId(agent.getObjectId());
        req.addParam("board_id", boardId);
        req.addParam("entry_id", entry.getId());
        Log.i(TAG, "importEntryTo(), req={}", req);
        binderSdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Success carries no value, since the callback type is Void.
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

    @Override
    public void unsubscribe() {
        cancelSubscription();
    }

    private void cancelSubscription() {
        // Guarded so a call with no active subscription does nothing; clearing the id makes
        // repeated unsubscribe calls no-ops.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.cancelRequest(subscriptionId);
            subscriptionId = null;
        }
    }

    private void handleAgentsResponse(JsonResponse response,
                                      AsyncCallbacks.Callback<List<ClientDevice>> callback) {
        // A null response calls neither callback method.
        if (response == null) {
            Log.w(TAG, "no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData resData = response.getData();
            if (resData != null) {
                List<ResponseData> list = resData.getList("agents");
                if (list != null) {
                    // Each listed id becomes a new ClientDevice stamped with the binder's object
                    // id, replacing any agent already stored under that id. Example: a reply
                    // listing a and b, after a was already stored, leaves two agents, with a as a
                    // fresh object.
                    for (ResponseData rd : list) {
                        String uid = rd.getString("id");
                        ClientDevice agent = new ClientDevice();
                        agent.setId(uid);
                        agent.setObjectId(binder.getObjectId());
                        agents.put(uid, agent);
                    }
                }
            }
            if (callback != null) {
                // The callback receives a copy of all stored agents, including ones from earlier
                // replies. It is called on success even when the reply has no data or no agents
                // list.
                callback.onCompleted(new ArrayList<ClientDevice>(agents.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleAgentsUpdate(JsonResponse response) {

        if (response == null) {
            Log.w(TAG, "no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ClientDevice> updated = new ArrayList<>();
            List<ClientDevice> added = new ArrayList<>();
            List<ClientDevice> removed = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> list = data.getList("agents");
                if (list != null) {
                    // ADD reuses an agent already stored under the id, UPDATE only reports known
                    // ids and changes no fields, DELETE removes and reports known ids, and any
                    // other operation is ignored. Example: ADD x, UPDATE unknown y, DELETE stored
                    // z gives onAgentsAdded([x]) and onAgentsRemoved([z]) with no update call.
                    for (ResponseData rd : list) {
                        String uid = rd.getString("id");
                        String operation = rd.getString("operation");
                        if ("ADD".equals(operation)) {
                            ClientDevice agent = agents.get(uid);
                            if (agent == null) {
                                agent = new ClientDevice();
                                agent.setId(uid);
                                agent.setObjectId(binder.getObjectId());
                                agents.put(uid, agent);
                            }
                            added.add(agent);
                        } else if ("UPDATE".equals(operation)) {
                            ClientDevice agent = agents.get(uid);
                            if (agent != null) {
                                updated.add(agent);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ClientDevice agent = agents.remove(uid);
                            if (agent != null) {
                                removed.add(agent);
                            }
                        }
                    }
                }
                // Listener calls come in the order added, updated, removed, each only for a
                // non-empty batch, and only when the reply had data.
                if (listener != null) {
                    if (!added.isEmpty()) {
                        listener.onAgentsAdded(added);
                    }
                    if (!updated.isEmpty()) {
                        listener.onAgentsUpdated(updated);
                    }
                    if (!removed.isEmpty()) {
                        listener.onAgentsRemoved(removed);
                    }
                }
            }
        }
    }

    @Override
    public void onAgentChanged(ClientDevice localAgent) {
    }
}
