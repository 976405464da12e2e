package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a board.
 */
public class Board extends Entity {
    private Feed feed;
    private boolean coverRequested = false;

    public Board(SdkApi client, String entityId, String objectId) {
        super(client, entityId, objectId);
    }

    /**
     * Requests the cover path of this board. While a request is pending,
     * further calls are ignored.
     */
    public void requestCoverPath(PropertyCallback callback) {
        // The flag blocks repeat requests until a response reports it is finished. If none ever
        // finishes, later calls keep being ignored.
        if (!coverRequested) {
            coverRequested = true;
            // register the callback to know when the Resource path is updated.
            super.retrieveProperty("cover_path", UUID.randomUUID().toString(), new ResourcePropertyCallback("cover_path", callback) {
                @Override
                public void onResponse(JsonResponse resp, String reqId) {
                    // The superclass handler runs before the flag is cleared, so the callback sees
                    // the update while the request still counts as pending.
                    super.onResponse(resp, reqId);
                    if (resp.isFinished()) {
                        coverRequested = false;
                    }
                }
            });
        }
    }

    /**
     * Gets the binder ID of this board.
     *
     * @return the binder ID.
     */
    public String getBoardId() {
        return super.getStringProperty("board_id");
    }

    /**
     * Gets the cover path of this board.
     *
     * @return the cover path.
     */
    public String getCoverPath() {
        return super.getStringProperty("cover_path");
    }

    /**
     * Gets the board sequence of a group board.
     *
     * @return the board sequence.
     */
    public long getGroupBoardSequence() {
        return super.getLongProperty("group_board_sequence");
    }

    /**
     * Gets the last feed of a board.
     *
     * @return the last feed.
     */
    public Feed getLastFeed() {
        // The last feed is read under the inner board id, not this board's own id. The returned
        // feed also belongs to that inner board.
        String inerBoardId = getInnerBoardId();
        String lastFeedIds = client.getPropertyStringValue(inerBoardId, "", "last_feed");
        if (!StringUtils.isEmpty((CharSequence) lastFeedIds)) {
            // The cached Feed is reused while the last-feed id is unchanged. An empty id clears
            // it, and null is returned.
            if (feed == null || !StringUtils.equals(feed.getId(), lastFeedIds)) {
                feed = new Feed();
                feed.setId(lastFeedIds);
                feed.setObjectId(inerBoardId);
            }
        } else {
            feed = null;
        }
        return feed;
    }

    /**
     * Gets the name of a board.
     *
     * @return the name of a board.
     */
    public String getName() {
        return super.getStringProperty("name");
    }

    /**
     * Gets the updated time of a board.
     *
     * @return the updated time of a board.
     */
    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    /**
     * Check if this board has cover.
     *
     * @return true if this board has cover, otherwise return false.
     */
    public boolean hasCover() {
        return super.getBooleanProperty("has_cover");
    }

    /**
     * Checks if subscribing is optional.
     *
     * @return true unless the 'is_force_subscirbe' property is set.
     */
    public boolean isSubscribable() {
        // The result is inverted: forced subscription means the board is not optional to
        // subscribe.
        return !super.getBooleanProperty("is_force_subscirbe");
    }

    /**
     * Checks if this board has been subscribed.
     *
     * @return the value of the 'has_subscribe' property.
     */
    public boolean hasSubscribed() {
        return super.getBooleanProperty("has_subscribe");
    }

    @Override
    public String toString() {
        // Reports getId() as objectId, alongside the "board_id" property as binderId.
        return Board.class.getSimpleName() + "{name='" + getName() + "',binderId='" + getBoardId() + "',objectId='" + getId() + "'}";
    }

    private String getInnerBoardId() {
        return super.getStringProperty("inner_board_id");
    }
}
