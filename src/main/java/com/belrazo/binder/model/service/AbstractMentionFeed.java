/*
 * Subscribes to one entity's mention feeds and leaves the parsing of replies to subclasses.
 * loadItems must run first, because it stores the entity that every request targets.
 * loadEntitiesFiltered then cancels any live subscription, registers a listener under a fresh
 * request id, and sends a subscribing RETRIEVE_LIST request for the "mentionmes" property.
 * Detailed responses go to handleResponse with the caller's callback, and plain responses go to
 * handleUpdate. refresh empties the two caches and drops the subscription, while deleteEntity
 * sends a single removal request.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractMentionFeed implements EntityListApi {
    private final static String logTag = "b";
    /**
     * Taken from BinderSdk once per instance and used for every request, subscription and
     * cancellation.
     */
    protected SdkApi client = BinderSdk.getSdk();

    protected Entity entity;
    protected EntityListApi.ListListener callback;
    /**
     * The subclasses fill these caches. This class only clears them, in refresh.
     */
    protected Map<String, Feed> feedsById = new HashMap<String, Feed>();
    protected Map<String, String> idToName = new HashMap<String, String>();

    /**
     * Id of the live subscription, or null when there is none. cancelSubscription reads it and
     * resets it.
     */
    private String requestId;

    @Override
    public <T extends Entity> void loadItems(T entity, EntityListApi.ListListener callback) {
        // Only stores the entity and listener. No request is sent until loadEntities or
        // loadEntitiesFiltered is called.
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public void loadEntities(AsyncCallbacks.Callback<List<Feed>> resultCallback) {
        loadEntitiesFiltered(resultCallback, true);
    }

    @Override
    public void loadEntitiesFiltered(final AsyncCallbacks.Callback<List<Feed>> resultCallback, boolean isInitAll) {
        // If loadItems was never called, this logs and returns, and resultCallback is never
        // invoked.
        if (entity == null) {
            Log.w(logTag, "subscribe(), no entity!");
            return;
        }
        // The previous subscription's request id is cancelled before a new one is made, so at most
        // one subscription from this instance stays open.
        cancelSubscription();

        Request req = new Request("RETRIEVE_LIST");

        requestId = UUID.randomUUID().toString();
        // The listener is registered under requestId before sendRequest at the end, so replies to
        // this request can be routed to it.
        client.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                handleUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String errorDesc) {
                handleResponse(response, resultCallback);
            }
        });
        req.setRequestId(requestId);
        req.setTargetId(entity.getObjectId());
        req.setSubscribe(true);
        req.addParam("property", "mentionmes");
        /* for init all mention message  */
        req.addOption("is_initall_mentiones", isInitAll);
        Log.i(logTag, "retrieveMentionFeeds(), req={}", req);
        client.sendRequest(req);

    }

    @Override
    public void refresh() {
        if (feedsById != null) {
            feedsById.clear();
        }
        if (idToName != null) {
            idToName.clear();
        }
        cancelSubscription();
    }

    protected abstract void handleResponse(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> resultCallback);

    protected abstract void handleUpdate(JsonResponse response);

    private void cancelSubscription() {
        // StringUtils.isEmpty is true for null and "", so a call with no open subscription does
        // nothing. Clearing the id makes a second call a no-op.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) requestId)) {
            client.cancelRequest(requestId);
            requestId = null;
        }
    }

    @Override
    public void deleteEntity(Feed feed, final AsyncCallbacks.Callback<Void> resultCallback) {
        // A null feed throws before anything is sent. entity must already be set by loadItems,
        // because its object id is read next.
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        Request req = new Request("USER_REMOVE_MENTIONME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(entity.getObjectId());
        req.addParam("mention_board_id", feed.getObjectId());

        Log.i(logTag, "removeMention(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // SUCCESS completes with null. Any other status passes the response's error code
                // and description. A null resultCallback is simply skipped.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * resultCallback is never invoked, so callers must not wait on it.
     */
    @Override
    public void sync(final AsyncCallbacks.Callback<Void> resultCallback) {
        // Do nothing here
    }

}
