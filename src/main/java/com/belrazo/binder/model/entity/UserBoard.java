/*
 * Reads a user's entry for a binder, conversation or meet from entity properties, with a
 * per-object cache held in AtomicReference fields. Board id, inner board id and the meet flag are
 * kept once read regardless of mode; the meet times, topic, session key, member count, owner,
 * members and last feed time are kept only while caching is on, and clearCache or setCaching drops
 * them. Binder-level data such as owner, members, meet record and tags is read from the inner
 * board, addressed by the inner board id, while clearUnreadBadge and getTags send requests through
 * the client.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class UserBoard extends Entity {

    /**
     * These three are kept once read whatever the caching flag says, and clearCache leaves them
     * alone; only their setters replace them, and a null read is tried again on the next call.
     */
    private AtomicReference<String> boardId = new AtomicReference<>();
    private AtomicReference<String> innerBoardId = new AtomicReference<>();
    private AtomicReference<Boolean> isMeet = new AtomicReference<>();
    /**
     * The remaining references form the cache used only while caching is true; null means not read
     * yet.
     */
    private AtomicReference<Long> lastFeedTimestamp = new AtomicReference<>();
    private AtomicReference<String> meetTopic = new AtomicReference<>();
    private AtomicReference<Boolean> meetStarted = new AtomicReference<>();
    private AtomicReference<Boolean> meetEnded = new AtomicReference<>();
    private AtomicReference<Long> meetStartTime = new AtomicReference<>();
    private AtomicReference<Long> meetEndTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTime = new AtomicReference<>();
    private AtomicReference<BoardMember> owner = new AtomicReference<>();
    private AtomicReference<String> meetSessionKey = new AtomicReference<>();
    private AtomicReference<Integer> totalMembers = new AtomicReference<>();
    private AtomicReference<List<BoardMember>> members = new AtomicReference<>();

    /**
     * Meet record, category and inner board are reused objects, replaced when the id they were
     * built for changes; coverPath instead holds the token of a pending cover retrieval.
     */
    private Attachment meetRecord;
    private String coverPath;
    private BoardCategory category;
    private Thumbnail innerBoard;

    /**
     * Off by default, so the cached getters read their property on every call until
     * setCaching(true).
     */
    private boolean caching = false;

    public UserBoard() {
    }

    public UserBoard(String objectId, String id) {
        super(objectId, id);
    }

    public String getBoardId() {
        if (boardId.get() == null) {
            boardId.set(super.getStringProperty("board_id"));
        }

        return boardId.get();
    }

    public void setBoardId(String boardId) {
        this.boardId.set(boardId);
    }

    public String getMeetOriginalBoardId() {
        return super.getStringProperty("meet_original_board_id");
    }

    public String getDisplayName() {
        // A meet with a non-empty topic shows the topic; any other entry, or a meet whose topic is
        // empty, shows the name property.
        if (isMeet()) {
            String meetTopic = this.getMeetTopic();
            if (!TextUtils.isEmpty(meetTopic)) {
                return meetTopic;
            }
        }
        return super.getStringProperty("name");
    }

    public int getStatus() {
        return super.getIntProperty("status");
    }

    public int getTotalTodos() {
        // The count is stored as a long; the cast to int keeps only its low 32 bits.
        return (int) super.getLongProperty("total_todos");
    }

    public int getTotalOpenTodos() {
        return (int) super.getLongProperty("total_open_todos");
    }

    public int getInnerBoardCount() {
        Thumbnail innerBoard = this.getInnerBoard();
        return innerBoard != null ? innerBoard.getAssignToMeTodoCount() : 0;
    }

    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public long getLastFeedTimestamp() {
        if (this.caching) {
            // With caching on, the first read is kept and returned until the cache is cleared, and
            // a value from setLastFeedTimestamp is returned the same way. With caching off the
            // property is read each time and the field, set or not, is ignored.
            if (lastFeedTimestamp.get() == null) {
                lastFeedTimestamp.set(super.getLongProperty("last_feed_timestamp"));
            }
            return lastFeedTimestamp.get();
        } else {
            return super.getLongProperty("last_feed_timestamp");
        }
    }

    public void setLastFeedTimestamp(Long timestamp) {
        this.lastFeedTimestamp.set(timestamp);
    }

    public boolean isFavorite() {
        return super.getBooleanProperty("is_favorite");
    }

    public int getFeedUnreadCount() {
        return (int) super.getLongProperty("feed_unread_count");
    }

    public boolean isPushNotificationOff() {
        // Push notification level 20 is the only one treated as off.
        return getPushNotificationLevel() == 20;
    }

    public boolean isMeet() {
        // Kept after the first non-null read regardless of caching and not reset by clearCache;
        // setMeet(null) forces a fresh read.
        if (isMeet.get() == null) {
            isMeet.set(super.getBooleanProperty("is_meet"));
        }

        return isMeet.get();
    }

    public void setMeet(Boolean isMeet) {
        this.isMeet.set(isMeet);
    }

    public boolean isRecurringMeet() {
        return super.getBooleanProperty("is_recurring_meet");
    }

    public String getRrule() {
        return super.getStringProperty("rrule");
    }

    public boolean isMeetStarted() {
        // Every cached getter below follows this pattern: the property is read once and kept while
        // caching is on, and read on every call while it is off.
        if (this.caching) {
            if (meetStarted.get() == null) {
                meetStarted.set(super.getBooleanProperty("is_meet_started"));
            }

            return meetStarted.get();
        } else {
            return super.getBooleanProperty("is_meet_started");
        }
    }

    public boolean isMeetEnded() {
        if (this.caching) {
            if (meetEnded.get() == null) {
                meetEnded.set(super.getBooleanProperty("is_meet_ended"));
            }

            return meetEnded.get();
        } else {
            return super.getBooleanProperty("is_meet_ended");
        }
    }

    public long getMeetStartTime() {
        if (this.caching) {
            if (meetStartTime.get() == null) {
                meetStartTime.set(super.getLongProperty("meet_start_time"));
            }

            return meetStartTime.get();
        } else {
            return super.getLongProperty("meet_start_time");
        }
    }

    public long getMeetEndTime() {
        if (this.caching) {
            if (meetEndTime.get() == null) {
                meetEndTime.set(super.getLongProperty("meet_end_time"));
            }

            return meetEndTime.get();
        } else {
            return super.getLongProperty("meet_end_time");
        }
    }

    public long getScheduledStartTime() {
        if (this.caching) {
            if (scheduledStartTime.get() == null) {
                scheduledStartTime.set(super.getLongProperty("scheduled_start_time"));
            }

            return scheduledStartTime.get();
        } else {
            return super.getLongProperty("scheduled_start_time");
        }
    }

    public long getScheduledEndTime() {
        if (this.caching) {
            if (scheduledEndTime.get() == null) {
                scheduledEndTime.set(super.getLongProperty("scheduled_end_time"));
            }

            return scheduledEndTime.get();
        } else {
            return super.getLongProperty("scheduled_end_time");
        }
    }

    public String getMeetSessionKey() {
        if (this.caching) {
            if (meetSessionKey.get() == null) {
                meetSessionKey.set(super.getStringProperty("meet_session_key"));
            }

            return meetSessionKey.get();
        } else {
            return super.getStringProperty("meet_session_key");
        }
    }

    public String getMeetAgenda() {
        return super.getStringProperty("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getStringProperty("meet_url");
    }

    public Attachment getMeetRecord() {
        // The record id is read straight from the client on the inner board's object, not from
        // this entry. The Attachment is reused while that id is unchanged and is null when there
        // is none, unlike getInnerBoard, which always returns an object.
        String objectId = getInnerBoardId();
        String recordId = client.getPropertyStringValue(objectId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(recordId)) {
            if (meetRecord == null || !StringUtils.equals(meetRecord.getId(), recordId)) {
                meetRecord = new Attachment();
                meetRecord.setId(recordId);
                meetRecord.setObjectId(objectId);
            }
        } else {
            meetRecord = null;
        }
        return meetRecord;
    }

    public boolean isOwner() {
        return super.getBooleanProperty("is_owner");
    }

    public BoardMember getOwner() {
        // The owner comes from the inner board; with caching on, the first owner found is kept
        // until the cache is cleared, even if the inner board id changes meanwhile.
        if (this.caching) {
            if (owner.get() == null) {
                owner.set(this.getInnerBoard().getOwner());
            }

            return owner.get();
        } else {
            return this.getInnerBoard().getOwner();
        }
    }

    public boolean isBusinessLibrary() {
        return super.getBooleanProperty("is_business_library");
    }

    public boolean isConversation() {
        return super.getBooleanProperty("isconversation");
    }

    public boolean isTwoMemberConversation() {
        // True only for a conversation with exactly 2 members; the count comes from
        // getTotalMembers, so with caching on it may be the kept value.
        return this.isConversation() && this.getTotalMembers() == 2;
    }

    public String getCoverPath() {
        return super.getStringProperty("cover_path");
    }

    public void uploadCover(final Entity.PropertyCallback callback) {
        // Only one cover retrieval may be pending: while the token is set, a call does nothing and
        // its callback is not invoked; a finished response clears the token.
        if (StringUtils.isEmpty(coverPath)) {
            coverPath = UUID.randomUUID().toString();
            this.retrieveProperty("cover_path", coverPath,
                    new ResourcePropertyCallback("cover_path", callback) {
                        @Override
                        public void onResponse(JsonResponse response, String subject) {
                            super.onResponse(response, subject);
                            if (response.isFinished()) {
                                coverPath = null;
                            }
                        }
                    });
        }
    }

    public long getAccessedTime() {
        return super.getLongProperty("accessed_time");
    }

    public int getAccessType() {
        return super.getIntProperty("access_type");
    }

    public int getTotalMembers() {
        if (this.caching) {
            if (totalMembers.get() == null) {
                totalMembers.set((int) super.getLongProperty("total_members"));
            }

            return totalMembers.get();
        } else {
            return (int) super.getLongProperty("total_members");
        }
    }

    public boolean isJbhMeet() {
        return super.getBooleanProperty("is_jbh_meet");
    }

    public String getMeetTopic() {
        if (this.caching) {
            if (meetTopic.get() == null) {
                meetTopic.set(super.getStringProperty("meet_topic"));
            }

            return meetTopic.get();
        } else {
            return super.getStringProperty("meet_topic");
        }
    }

    public Thumbnail getInnerBoard() {
        String innerBoardId = this.getInnerBoardId();
        if (StringUtils.isNotEmpty(innerBoardId)) {
            // Keyed by object id, not entity id: the same Thumbnail is returned until the inner
            // board id changes. With no inner board id, a new Thumbnail without an object id is
            // made on every call.
            if (innerBoard == null || !StringUtils.equals(innerBoard.getObjectId(), innerBoardId)) {
                innerBoard = new Thumbnail();
                innerBoard.setObjectId(innerBoardId);
            }
        } else {
            innerBoard = new Thumbnail();
        }

        return innerBoard;
    }

    public boolean hasAdminAccess() {
        // An access type of 200 or more counts as admin; e.g. 200 and 300 do, 100 does not.
        return (this.getAccessType() >= 200);
    }

    public BoardCategory getCategory() {
        String categoryId = super.getStringProperty("category");
        // Reused while the category id is unchanged and given this entry's object id; null when
        // the property is empty.
        if (!StringUtils.isEmpty(categoryId)) {
            if (category == null || !StringUtils.equals(category.getId(), categoryId)) {
                category = new BoardCategory();
                category.setId(categoryId);
                category.setObjectId(objectId);
            }
        } else {
            category = null;
        }

        return category;
    }

    public void clearUnreadBadge(final ApiCallbacks.Callback<Void> callback) {
        // Org public boards are handed to PublicBoard, and no request is sent from here.
        if (this.isOrgPublicBoard()) {
            PublicBoard.of(this).clearUnreadBadge(callback);
            return;
        }

        // The request targets this entry's object and names the entry by its entity id; each call
        // uses a new random request id.
        Request request = new Request("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.objectId);
        request.addParam("userboard_id", this.entityId);

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String subject) {
                // The callback may be null; any status other than SUCCESS goes to onError with the
                // response's error code and description.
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

    public boolean hasCallFlag() {
        // Needs a tag named API_MXCallFlag whose value is exactly "true", while hasAnyCallFlag
        // needs only the name. Both iterate the list getTags returns, which holds whatever its
        // listener has added by then.
        List<Tag> tags = getTags();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    if (Boolean.TRUE.toString().equals(tag.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasAnyCallFlag() {
        List<Tag> tags = getTags();
        if (tags != null) {
            for (Tag tag : tags) {
                if (tag != null && "API_MXCallFlag".equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<Tag> getTags() {
        // Sends a RETRIEVE_LIST for the tags property of the inner board and returns the list the
        // listener appends to; each entry gets only its id and the inner board's object id.
        final List<Tag> tags = new ArrayList<>();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        final String objectId = getInnerBoardId();
        request.setObjectId(objectId);
        request.addParam("property", "tags");
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String subject) {
                if (response.isSuccess()) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> resultData = data.getList("tags");
                        if (resultData != null) {
                            ListIterator<ResponseData> li = resultData.listIterator();
                            while (li.hasNext()) {
                                ResponseData responseData = li.next();
                                Tag tag = new Tag();
                                tag.setId(responseData.getString("id"));
                                tag.setObjectId(objectId);
                                tags.add(tag);
                            }
                        }
                    }
                }
            }
        });
        return tags;
    }

    public boolean isRestricted() {
        return super.getBooleanProperty("is_restricted");
    }

    public boolean isExternal() {
        // Counts as external only when the profile singleton reports isLocked(); otherwise false
        // whatever the property says.
        return MyProfileInteractorImpl.getInstance().isLocked() && super.getBooleanProperty("is_external");
    }

    public long getBoardTotalSignatures() {
        return super.getLongProperty("board_total_signatures");
    }

    public long getUserBoardWaitingSignatures() {
        return super.getLongProperty("user_board_waiting_signatures");
    }

    private String getInnerBoardId() {
        // Kept on the first non-null read and not reset by clearCache; setInnerBoardId replaces
        // it, after which getInnerBoard builds a new Thumbnail on its next call.
        if (innerBoardId.get() == null) {
            innerBoardId.set(super.getStringProperty("inner_board_id"));
        }

        return innerBoardId.get();
    }

    public void setInnerBoardId(String innerBoardId) {
        this.innerBoardId.set(innerBoardId);
    }

    public UserBoard createRecurringMeetBoard() {
        // Builds a bare UserBoard in the same object, with its id taken from
        // original_recurrent_meet_userboard; nothing is read for it until its getters run, and it
        // starts with caching off.
        UserBoard userBoard = new UserBoard();
        userBoard.setObjectId(this.getObjectId());
        userBoard.setId(super.getStringProperty("original_recurrent_meet_userboard"));
        return userBoard;
    }

    public int getPushNotificationLevel() {
        return super.getIntProperty("push_notification_level");
    }

    public List<BoardMember> getMembers() {
        if (this.caching) {
            // With caching on, the list object from the first call is kept and handed out again
            // until the cache is cleared.
            if (members.get() == null) {
                members.set(this.getInnerBoard().getMembers());
            }

            return members.get();
        } else {
            return this.getInnerBoard().getMembers();
        }
    }

    public void setCaching(boolean caching) {
        // Turning caching on or off clears the cache either way, so switching on starts from fresh
        // reads rather than values kept from an earlier caching period.
        this.caching = caching;
        this.clearCache();
    }

    public boolean isOrgPublicBoard() {
        return super.getBooleanProperty("is_org_public_board");
    }

    public void clearCache() {
        // Resets the twelve caching-dependent values; board id, inner board id and the meet flag
        // survive.
        lastFeedTimestamp.set(null);
        meetTopic.set(null);
        meetStarted.set(null);
        meetEnded.set(null);
        meetStartTime.set(null);
        meetEndTime.set(null);
        scheduledStartTime.set(null);
        scheduledEndTime.set(null);
        owner.set(null);
        meetSessionKey.set(null);
        totalMembers.set(null);
        members.set(null);
    }

    /**
     * Whether the meet has started and not ended yet.
     */
    public boolean isMeetInProgress() {
        return isMeetStarted() && !isMeetEnded();
    }

    /**
     * Whether the user is invited to the binder and has not accepted yet, status 10.
     */
    public boolean isPending() {
        return getStatus() == 10;
    }

    /**
     * Whether this is a plain binder: neither a conversation nor a meet.
     */
    public boolean isBoard() {
        return !isConversation() && !isMeet();
    }

    /**
     * Whether the binder belongs to a phone call rather than a meet.
     */
    public boolean isUcBinder() {
        return super.getBooleanProperty("is_uc_binder");
    }

    /**
     * Whether the user board points at a binder.
     */
    public boolean isValid() {
        // Goes through getBoardId, so a board id once read or set stays; a null or empty board id
        // means invalid.
        return !TextUtils.isEmpty(getBoardId());
    }
}
