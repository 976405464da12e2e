package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import java.util.UUID;

/**
 * This is the UserBoard inside the org public board.
 */
public class PublicBoard extends UserBoard {
    /**
     * Init the public userboard.
     * @param orgId the org id.
     * @param userboardId the inner userborad id.
     */
    public PublicBoard(String orgId, String userboardId) {
        super(orgId, userboardId);
    }

    /**
     * Wraps an existing UserBoard: its object id becomes the public board id, and its id becomes
     * the inner userboard id.
     */
    public static PublicBoard of(UserBoard userBoard) {
        return new PublicBoard(userBoard.getObjectId(), userBoard.getId());
    }

    @Override
    public boolean isOwner() {
        return getBooleanProperty("is_board_owner");
    }

    @Override
    public void clearUnreadBadge(ApiCallbacks.Callback<Void> callback) {
        // The request targets the current user's object, uses this board's id as item id, and
        // sends accessed_time as 0.
        Request request = new Request("UPDATE_ORG_PUBLIC_BOARD");
        String txnId = UUID.randomUUID().toString();
        request.setRequestId(txnId);
        request.setObjectId(client.getUserId());
        request.setItemId(getId());
        request.addDataItem("accessed_time", 0L);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String txn) {
                // Only SUCCESS status counts as completion; any other status reaches onError with
                // the server's code and description. A null callback means the result is dropped.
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

    public boolean isFollowing() {
        return getBooleanProperty("is_follow");
    }

    /**
     * Return the org id
     * @return the org id.
     */
    public String getOrgId() {
        return this.objectId;
    }

    /**
     * Check if this publicboard has unread updated.
     * @return true if it had, false if not.
     */
    public boolean hasUnreadUpdates() {
        // A board is unread only when the last feed is strictly newer than the access time, so
        // equal timestamps count as read. A missing thumbnail or feed also gives false.
        long accesstime = getAccessedTime();
        long feedtime = getLastFeedTimestamp();
        if (accesstime < feedtime) {
            // Check the actor type is current user.
            Thumbnail thumbnail = getInnerBoard();
            if (thumbnail != null) {
                Feed feed = thumbnail.getLastFeed();
                if (feed != null) {
                    // If the actor is the current user, then we can treat it as read.
                    return !feed.isCurrentUserActor();
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOrgPublicBoard() {
        // Always true for this type, unlike plain user boards.
        return true;
    }
}
