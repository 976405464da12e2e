/*
 * Tracks the feeds in which the current user was mentioned, using client, feedsById, idToName,
 * callback and entity inherited from AbstractMentionFeed. For each "mentionmes" entry, the entry
 * id is taken as a user id and the feed id is read from that user's "last_feed" property. Feeds
 * are cached in feedsById under user id + feed id, such as "u1" + "f9" giving "u1f9". idToName
 * records which feed id was cached for each user so that a DELETE can find the entry.
 * handleResponse reports a full list, handleUpdate reports changes to the inherited callback, and
 * sync asks the server to remove all mentions.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Mention manager.
 */
public class MentionManager extends AbstractMentionFeed {

    /**
     * Log tag for this class.
     */
    private static final String tag = "bu";

    /**
     * A null response is logged and dropped without calling cb. On success a missing data object
     * or an empty list still completes cb with an empty list. A feed already cached under the same
     * key is reused, not rebuilt.
     */
    @Override
    protected void handleResponse(JsonResponse resp, Callback<List<Feed>> cb) {
        if (resp == null) {
            Log.w(tag, "no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Feed> result = new ArrayList<Feed>();
            final ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> dl = data.getList("mentionmes");
                if (dl == null || dl.isEmpty()) {
                    // done
                } else for (ResponseData d : dl) {
                    String userId = d.getString("id");
                    // The feed id comes from the client's stored property, not from the response
                    // entry.
                    String feedId = client.getPropertyStringValue(userId, "", "last_feed");
                    Feed f = feedsById.get(userId + feedId);
                    if (f == null) {
                        f = new Feed();
                        f.setObjectId(userId);
                        f.setId(feedId);

                        feedsById.put(userId + feedId, f);
                        idToName.put(userId, feedId);
                    }
                    result.add(f);
                }
            }
            if (cb != null) {
                cb.onCompleted(result);
            }
        } else {
            if (cb != null) {
                cb.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * A null update returns with no notification. A failed status leaves all three lists null, so
     * nothing is reported. Notifications go to the inherited callback in the order added, updated,
     * removed.
     */
    @Override
    protected void handleUpdate(JsonResponse update) {
        if (update == null) {
            Log.w(tag, "no response");
            return;
        }
        List<Feed> added = null, updated = null, deleted = null;
        if (update.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            final ResponseData data = update.getData();
            if (data != null) {
                List<ResponseData> dl = data.getList("mentionmes");
                if (dl == null || dl.isEmpty()) {
                    // done
                } else for (ResponseData responseData : dl) {
                    String userId = responseData.getString("id");
                    String feedId = client.getPropertyStringValue(userId, "", "last_feed");
                    String operation = responseData.getString("operation");
                    if ("ADD".equals(operation)) {
                        Feed f = feedsById.get(userId + feedId);
                        if (f == null) {
                            f = new Feed();
                            f.setObjectId(userId);
                            f.setId(feedId);

                            feedsById.put(userId + feedId, f);
                            idToName.put(userId, feedId);
                        }
                        if (added == null)
                            added = new ArrayList<Feed>();
                        added.add(f);
                    } else if ("UPDATE".equals(operation)) {
                        Feed f = feedsById.get(userId + feedId);
                        if (f == null) {
                            f = new Feed();
                            f.setObjectId(userId);
                            f.setId(feedId);

                            feedsById.put(userId + feedId, f);
                            idToName.put(userId, feedId);
                        }
                        if (updated == null)
                            updated = new ArrayList<Feed>();
                        updated.add(f);
                    } else if ("DELETE".equals(operation)) {
                        // A DELETE uses the feed id recorded when the feed was cached, not the one
                        // just read, so the key matches the stored entry; if no id was recorded
                        // for that user the entry is skipped.
                        String recordedFeedId = idToName.remove(userId);
                        if (!StringUtils.isEmpty((CharSequence) recordedFeedId)) {
                            Feed f = feedsById.remove(userId + recordedFeedId);
                            if (f == null) {
                                f = new Feed();
                                f.setObjectId(userId);
                                f.setId(recordedFeedId);
                            }
                            if (deleted == null)
                                deleted = new ArrayList<Feed>();
                            deleted.add(f);
                        }
                    }
                }
            }
        }
        if (callback != null) {
            if (added != null && !added.isEmpty())
                callback.onItemsAdded(added);
            if (updated != null && !updated.isEmpty())
                callback.onItemsUpdated(updated);
            if (deleted != null && !deleted.isEmpty())
                callback.onItemsRemoved(deleted);
        }
    }

    /**
     * Asks the server to remove every mention for the entity's object id; feedsById and idToName
     * are not cleared here, and success completes cb with null.
     */
    @Override
    public void sync(final Callback<Void> cb) {
        Request req = new Request("USER_REMOVE_MENTIONMES");
        req.setRequestId(UUID.randomUUID().toString()); //request id
        req.setTargetId(entity.getObjectId());
        req.addDataItem("mentionmes_remove_all", true); // remove all
        Log.i(tag, "removeAllMentions(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }
}
