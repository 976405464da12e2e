/*
 * Base for services that load the favorites property of a subscribed entity and leave parsing the
 * result to subclasses. subscribeChanges stores the entity and listener. retrieveTeams then sends
 * a RETRIEVE_LIST request for that entity's object id and routes detailed responses to
 * onFavoritesLoaded and plain ones to onFavoritesFailed. The last request id is kept so a new
 * retrieval or unsubscribe can cancel it, and unsubscribe also clears the feed and label maps.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class FavoriteFeedsBase implements TeamService {

    private final static String TAG = "a";
    protected SdkApi sdk = BinderSdk.getSdk();
    protected TeamChangeListener callback;

    /**
     * Left for subclasses to use; unsubscribe empties both maps.
     */
    protected Map<String, Feed> entities = new HashMap<>();
    protected Map<String, String> labels = new HashMap<>();
    private String requestId;

    protected Entity entity;

    @Override
    public <T extends Entity> void subscribeChanges(T teamsOfInterest, TeamChangeListener listener) {
        entity = teamsOfInterest;
        callback = listener;
    }

    @Override
    public void unsubscribeTeams(ApiCallbacks.Callback<Void> callback) {

    }

    @Override
    public void retrieveTeams(final ApiCallbacks.Callback<List<Feed>> callback) {
        // Without a prior subscribeChanges call the method only logs and returns, and the callback
        // is not called.
        if (entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }
        // Cancels the previous retrieval first, so only one favorites request id is live at a
        // time.
        cancelRequest();

        Request request = new Request("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The listener is registered under the request id before the request is sent, and
        // sendRequest gets no callback, so every response is delivered to this listener.
        sdk.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String taskID) {
                onFavoritesLoaded(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String taskID) {
                onFavoritesFailed(response);
            }
        });
        request.setRequestId(requestId);
        request.setObjectId(entity.getObjectId());
        request.setUpdateTask(true);
        request.addParam("property", "favorites");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", request);
        sdk.sendRequest(request, null);
    }

    protected abstract void onFavoritesLoaded(JsonResponse response, ApiCallbacks.Callback<List<Feed>> callback);

    protected abstract void onFavoritesFailed(JsonResponse response);

    @Override
    public void updateTeam(Feed t, ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "unfavoriteFeed()");
        // Removing a favorite is done through a new FeedService with the favorite flag set to
        // false.
        FeedService feedService = new FeedService();
        feedService.setFavorite(t, false, callback);
    }

    @Override
    public void unsubscribe() {
        if (labels != null)
            labels.clear();

        if (entities != null)
            entities.clear();

        cancelRequest();
    }

    private void cancelRequest() {
        // Clears the id after cancelling, so a second cancel sends nothing, for example
        // unsubscribe right after retrieveTeams has been cancelled.
        if (!StringUtils.isEmpty(requestId)) {
            sdk.cancelRequest(requestId);
            requestId = null;
        }
    }

}
