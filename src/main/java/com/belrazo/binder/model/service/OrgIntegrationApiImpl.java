/*
 * Keeps an in-memory map of an org's integration boards, keyed by board id, and keeps it current
 * through one subscription. init must run first, because it supplies the org id and the SDK
 * session that every other method uses. retrieveIntegrations cancels any earlier subscription and
 * subscribes to the org's "boards" property. Its detailed response rebuilds the map and answers
 * the caller's callback, while later plain responses apply add, update and delete operations to
 * the same map and report them to the integration listener. addIntegration and removeIntegration
 * only send a request and report success or failure; the map changes only when the subscription
 * reports it.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrgIntegrationApiImpl implements OrgIntegrationApi {

    private static final String TAG = "ae";

    private String orgId;

    /**
     * Id of the active subscription, or null when there is none; unsubscribeRetrieve uses it to
     * cancel.
     */
    private String requestId;

    private SdkApi session;

    private IntegrationListener listener;

    /**
     * Shared by both response handlers, so the Board objects handed out stay the same instances
     * across snapshot and update responses.
     */
    private final Map<String, Board> integrations = new HashMap<>();

    @Override
    public void init(String orgId, IntegrationListener listener) {
        // Rejects a null org id before any field is set, so a failed call leaves any earlier
        // configuration in place.
        if(orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }
        this.orgId = orgId;
        this.listener = listener;
        this.session = BinderSdk.getSdk();
    }

    /**
     * @param callback The callback method to be invoked.
     */
    @Override
    public void retrieveIntegrations(final AsyncCallbacks.Callback<List<Board>> callback) {
        // Only one subscription is kept. The previous one is cancelled so its listener stops
        // feeding handleRetrieveListUpdates.
        unsubscribeRetrieve();

        final Request req = new Request("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // Detailed responses go to the snapshot handler together with the caller's callback; plain
        // responses are handled as subscription updates. The callback is registered before the
        // request is sent.
        session.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                handleRetrieveListUpdates(resp);
            }

            @Override
            public void onDetailedResponse(JsonResponse resp, String reqId) {
                handleRetrieveListResponse(resp, callback);
            }
        });

        req.setRequestId(requestId);
        req.setTargetId(orgId);
        req.setSubscribe(true);
        req.addParam("property", "boards");
        Log.i(TAG, "subscribe(), req={}", req);
        session.sendRequest(req);
    }

    @Override
    public void addIntegration(Board entry, final AsyncCallbacks.Callback<Void> callback) {

        final Request req = new Request("add_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(orgId);
        // The integration is identified by the board's group board sequence, not by its id.
        req.addParam("integration_sequence", entry.getGroupBoardSequence());

        session.sendRequest(req, toIsdkCallback(callback));
    }

    @Override
    public void removeIntegration(Board entry, final AsyncCallbacks.Callback<Void> callback) {

        final Request req = new Request("remove_integration");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(orgId);
        req.addParam("integration_sequence", entry.getGroupBoardSequence());

        session.sendRequest(req, toIsdkCallback(callback));
    }

    @Override
    public void refresh() {
        // Only cancels the current subscription. The map and listener are kept, and nothing is
        // resubscribed until retrieveIntegrations is called again.
        unsubscribeRetrieve();
    }

    private void handleRetrieveListResponse(JsonResponse resp, AsyncCallbacks.Callback<List<Board>> callback) {
        if (resp == null) {
            Log.w(TAG, "handleRetrieveListResponse(), no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            // The map is rebuilt from scratch, so boards missing from the snapshot are dropped. A
            // repeated id collapses into one entry; for example, the ids a, b, a give two boards.
            integrations.clear();
            final List<ResponseData> boardDatas = resp.getData().getList("boards");
            if (boardDatas != null) {
                for (final ResponseData boardData : boardDatas) {
                    String boardId = boardData.getString("id");
                    Board entry = integrations.get(boardId);
                    if (entry == null) {
                        entry = new Board(session, orgId, boardId);
                        integrations.put(boardId, entry);
                    }
                }
            }
            if (callback != null) {
                // The callback gets a new list of the map's values, in hash map order rather than
                // response order, so later changes to the map don't alter the list it holds.
                callback.onCompleted(new ArrayList<>(integrations.values()));
            }
        } else {
            if (callback != null) {
                // Any status other than success goes to onError with the response's error code and
                // description.
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    private void handleRetrieveListUpdates(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleRetrieveListUpdates(), no response");
            return;
        }

        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            final ResponseData respData = resp.getData();
            if (respData == null) {
                return;
            }
            if (respData.has("event")) {
                // Org Event Handling
                List<ResponseData> eventDatas = respData.getList("event");
                if (eventDatas != null) {
                    for (final ResponseData eventData : eventDatas) {
                        String name = eventData.getString("name");
                        // Only GROUP_BOARD_UPDATE events are handled. For an id not in the map,
                        // the listener receives null.
                        if ("GROUP_BOARD_UPDATE".equals(name)) {
                            String boardId = eventData.getString("group_board_id");
                            Board entry = integrations.get(boardId);
                            if (listener != null) {
                                listener.onIntegrationChanged(entry);
                            }
                        }
                    }
                }
            } else {
                // Without an event list, the data is read as a batch of board operations. Each
                // operation is applied to the map and collected, then the listener gets at most
                // one call per kind, in the order added, updated, removed.
                List<Board> updatedEntries = new ArrayList<>();
                List<Board> addedEntries = new ArrayList<>();
                List<Board> removedEntries = new ArrayList<>();
                List<ResponseData> boardDatas = respData.getList("boards");
                if (boardDatas != null) {
                    for (final ResponseData boardData : boardDatas) {
                        String boardId = boardData.getString("id");
                        String opr = boardData.getString("operation");
                        if ("ADD".equals(opr)) {
                            // reuse an entry that is already known instead of creating it again
                            Board oneEntry = integrations.get(boardId);
                            if(oneEntry == null) {
                                oneEntry = new Board(session, orgId, boardId);
                                integrations.put(boardId, oneEntry);
                            }
                            addedEntries.add(oneEntry);
                        } else if ("UPDATE".equals(opr)) {
                            // Updates and deletes for unknown ids are skipped, and operations
                            // other than ADD, UPDATE and DELETE are ignored.
                            Board oneEntry = integrations.get(boardId);
                            if (oneEntry != null) {
                                updatedEntries.add(oneEntry);
                            }
                        } else if ("DELETE".equals(opr)) {
                            Board oneEntry = integrations.remove(boardId);
                            if(oneEntry != null) {
                                removedEntries.add(oneEntry);
                            }
                        }
                    }
                }
                if (listener != null) {
                    if (!addedEntries.isEmpty()) {
                        listener.onIntegrationsAdded(addedEntries);
                    }
                    if (!updatedEntries.isEmpty()) {
                        listener.onIntegrationsUpdated(updatedEntries);
                    }
                    if (!removedEntries.isEmpty()) {
                        listener.onIntegrationsRemoved(removedEntries);
                    }
                }
            }
        }
    }

    private void unsubscribeRetrieve() {
        // Only a non-empty id is cancelled, so with no active subscription this does nothing.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) requestId)) {
            session.cancelRequest(requestId);
            requestId = null;
        }
    }

    /**
     * Adapts a void callback to the session's listener. A null callback yields a null listener,
     * and a null response is ignored without calling back.
     */
    private static SdkApi.CallbackListener toIsdkCallback(final AsyncCallbacks.Callback<Void> callback) {
        return callback != null ? new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    return;
                }
                if (JsonResponse.ResponseStatus.SUCCESS == response.getStatus()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        } : null;
    }
}
