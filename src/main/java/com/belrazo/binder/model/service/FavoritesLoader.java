/*
 * Keeps a cache of favorite feeds built from server responses and reports them through callbacks.
 * A full list response becomes one list of Feed objects, and an incremental response becomes
 * added, updated and deleted batches. Both paths share the inherited entities map, keyed by feed
 * id joined with the feed's last_feed property, and the labels map from feed id to that property,
 * so a cached key keeps returning the same Feed instance. unsubscribeTeams asks the server to
 * remove all favorites and leaves both maps untouched.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.belrazo.isdk.response.JsonResponse.ResponseStatus.SUCCESS;

public class FavoritesLoader extends FavoriteFeedsBase {
    private final static String TAG = FavoriteFeedsBase.class.getSimpleName();

    @Override
    protected void onFavoritesLoaded(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> callback) {
        // A null response is only logged, and the callback gets neither onCompleted nor onError.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == SUCCESS) {
            List<Feed> result = new ArrayList<Feed>();
            ResponseData data = response.getData();
            // A successful response with no data or an empty favorites list still completes, with
            // an empty list.
            if (data != null) {
                List<ResponseData> items = data.getList("favorites");
                if (items != null && !items.isEmpty()) {
                    for (ResponseData info : items) {
                        String fid = info.getString("id");
                        // The cache key is the feed id concatenated with its last_feed property,
                        // read with an empty default; e.g. id "f1" with last_feed "42" gives key
                        // "f142", and an unset property gives key "f1".
                        String last = sdk.getPropertyStringValue(fid, "", "last_feed");
                        Feed fav = entities.get(fid + last);
                        // Reusing a cached Feed keeps one instance per key, so later incremental
                        // events hand out the same objects returned here; labels records which
                        // last_feed value the entry was stored under, which the DELETE branch
                        // below relies on.
                        if (fav == null) {
                            fav = new Feed();
                            fav.setObjectId(fid);
                            fav.setId(last);
                            entities.put(fid + last, fav);
                            labels.put(fid, last);
                        }
                        result.add(fav);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    protected void onFavoritesFailed(JsonResponse response) {
        // As above, a null response is just logged; a non-success status is also dropped without
        // notifying the callback field.
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getStatus() == SUCCESS) {
            // Batches are created lazily, so each stays null unless an item lands in it.
            List<Feed> added = null;
            List<Feed> updated = null;
            List<Feed> deleted = null;
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("favorites");
                // An empty or missing favorites list returns before any notification is sent.
                if (items == null || items.isEmpty()) return;
                for (ResponseData info : items) {
                    String fid = info.getString("id");
                    String last = sdk.getPropertyStringValue(fid, "", "last_feed");
                    String opcode = info.getString("operation");
                    if ("ADD".equals(opcode)) {
                        // ADD reuses an existing entry for the same key instead of making a second
                        // one, but the feed is still reported as added.
                        Feed fav = entities.get(fid + last);
                        if (fav == null) {
                            fav = new Feed();
                            fav.setObjectId(fid);
                            fav.setId(last);
                            entities.put(fid + last, fav);
                            labels.put(fid, last);
                        }
                        if (added == null) {
                            added = new ArrayList<Feed>();
                        }
                        added.add(fav);
                    } else if ("UPDATE".equals(opcode)) {
                        // UPDATE reports only feeds already cached under the current key; unknown
                        // ids are skipped, and the Feed itself is not changed here.
                        Feed fav = entities.get(fid + last);
                        if (fav != null) {
                            if (updated == null) {
                                updated = new ArrayList<Feed>();
                            }
                            updated.add(fav);
                        }
                    } else if ("DELETE".equals(opcode)) {
                        // DELETE uses the last_feed value stored at insert time rather than the
                        // one just read, so the entry is removed under the key it was put with
                        // even if the property has changed since.
                        String lastFeedId = labels.remove(fid);
                        if (!StringUtils.isEmpty(lastFeedId)) {
                            Feed fav = entities.remove(fid + lastFeedId);
                            if (fav != null) {
                                if (deleted == null) {
                                    deleted = new ArrayList<Feed>();
                                }
                                deleted.add(fav);
                            }
                        }
                    }
                }
            }
            // Notifications go out in the order added, updated, deleted, and only for non-empty
            // batches; e.g. items [ADD f1, DELETE f1] fire onTeamsAdded and then onTeamsDeleted,
            // both holding the same Feed.
            if (callback != null) {
                if (added != null && !added.isEmpty()) {
                    callback.onTeamsAdded(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    callback.onTeamsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    callback.onTeamsDeleted(deleted);
                }
            }
        }
    }

    @Override
    public void unsubscribeTeams(final AsyncCallbacks.Callback<Void> callback) {
        // send user_remove_favorites request
        Request req = new Request("USER_REMOVE_FAVORITES");
        req.setRequestId(UUID.randomUUID().toString());
        // The user id comes from the inherited entity's object id.
        req.setUserId(entity.getObjectId());
        req.addParam("favorites_remove_all", true);
        Log.i(TAG, "removeAllFavorites(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success completes with null since the call yields no value; entities and labels
                // are not cleared here.
                if (response.getStatus() == SUCCESS) {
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
}
