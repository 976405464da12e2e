/*
 * Fetches the roster entry for a comment through the SDK client and reads comment fields from the
 * inherited property store. getRoster sends a request and keeps the resulting SessionRoster in a
 * field, which the response listener replaces or clears.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.Roster;

import com.belrazo.isdk.util.StringUtils;

import java.util.UUID;

public class CommentRoster extends Entity implements Roster {

    /**
     * Cached participant, written only by the listener in getRoster; whenever it is non-null it
     * holds a SessionRoster.
     */
    private Participant roster;

    public CommentRoster(SdkApi client, String sessionId, String commentId) {
        super(client, sessionId, commentId);
    }

    @Override
    public Participant getRoster() {
        Request request = new Request("GET_COMMENT_ROSTER");
        String txnId = UUID.randomUUID().toString();
        request.setRequestId(txnId);
        request.setObjectId(objectId);
        request.addDataItem("comment_id", entityId);

        // The listener may run after getRoster returns; in that case the returned value is the one
        // left by an earlier response, or null before any success.
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String txn) {
                if (response.isSuccess()) {
                    String rosterId = response.getData().getString("roster_id");
                    // A new SessionRoster is made only when none is cached or the cached id differs
                    // from the returned one; a failed response clears the cache.
                    if (null == roster ||
                            !StringUtils.equals(((SessionRoster)roster).getId(), rosterId)) {
                        roster = new SessionRoster(client, objectId, rosterId);
                    }
                } else {
                    roster = null;
                }
            }
        });

        return roster;
    }

    public String getText() {
        // With no client the text is "" and no property lookup is made.
        if (client == null) {
            return "";
        }
        return getStringProperty("text");
    }

    @Override
    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }
}
