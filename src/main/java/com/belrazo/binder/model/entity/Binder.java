package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

public class Binder extends Entity {
    private Feed lastFeed;
    private BoardMember owner;
    private BoardMember selfMember;
    private BoardMember selfBoardUser;
    private UserBoard userBoard;

    /**
     * last feed in this binder
     *
     * @return -
     */
    public Feed getLastFeed() {
        String feedId = super.getString("last_feed");
        if (StringUtils.isEmpty(feedId)) {
            // Never returns null: a missing id yields a fresh Feed with no id, created again on
            // each call.
            lastFeed = new Feed();
        } else if (lastFeed == null || !StringUtils.equals(lastFeed.getId(), feedId)) {
            lastFeed = new Feed();
            lastFeed.setId(feedId);
            lastFeed.setObjectId(objectId);
        }
        return lastFeed;
    }

    /**
     * return the owner of the binder
     *
     * @return -
     */
    public BoardMember getOwner() {
        String ownerId = super.getString("owner");
        if (StringUtils.isEmpty(ownerId)) {
            // Never returns null: a missing owner id yields a fresh BoardMember with no id.
            owner = new BoardMember();
        } else if (owner == null || !StringUtils.equals(owner.getId(), ownerId)) {
            owner = new BoardMember();
            owner.setId(ownerId);
            owner.setObjectId(objectId);
        }
        return owner;
    }

    /**
     * get all members of the board.
     *
     * @return list of members
     */
    public List<BoardMember> fetchMembers(final boolean isForBindRecord) {
        // Filled inside the response callback, so entries appear only once the response has been
        // delivered; a failed status or a missing user list leaves it empty.
        final List<BoardMember> members = new ArrayList<BoardMember>();
        String tid = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(tid);
        request.setObjectId(objectId);
        request.addParam("property", "users");
        client.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> userDatas = data.getList("users");
                    if (userDatas == null) {
                        return;
                    }
                    for (ResponseData userData : userDatas) {
                        String userId = userData.getString("id");
                        // Duplicate user ids in the response are added only once.
                        BoardMember member = findMember(members, userId);
                        if (member == null) {
                            member = new BoardMember();
                            member.setId(userId);
                            member.setObjectId(objectId);
                            // The user type check needs the id and object id set first, because it
                            // reads the member's own data; with isForBindRecord, members of user
                            // type 100 are left out.
                            if (isForBindRecord && member.getUserType() == 100) {
                                continue;
                            }
                            members.add(member);
                        }
                    }
                }
            }
        });
        return members;
    }

    /**
     * @return all members of the board
     */
    public List<BoardMember> getMembers() {
        return fetchMembers(false);
    }

    /**
     * determine if the binder is a conversation
     *
     * @return -
     */
    public boolean isConversation() {
        return super.getBoolean("isconversation");
    }

    /**
     * Return true if the binder is a conversation with exactly 2 members.
     * @return true if the binder is for a conversation
     */
    public boolean isConversationWithOne() {
        // Uses the stored members_count, not the fetched member list, so it needs no request.
        return isConversation() && 2 == getMembersCount();
    }


    /**
     * binder member entity for current login user.
     *
     * @return -
     */
    public BoardMember getSelfMember() {
        String userId = super.getString("self_member");
        if (StringUtils.isEmpty(userId)) {
            selfMember = null;
        } else if (selfMember == null || !StringUtils.equals(selfMember.getId(), userId)) {
            selfMember = new BoardMember();
            selfMember.setId(userId);
            selfMember.setObjectId(objectId);
        }
        return selfMember;
    }

    /**
     * binder user entity for current login user.
     *
     * @return -
     */
    public BoardMember getSelfBoardUser() {
        String userId = super.getString("self_board_user");
        if (StringUtils.isEmpty(userId)) {
            selfBoardUser = null;
        } else if (selfBoardUser == null || !StringUtils.equals(selfBoardUser.getId(), userId)) {
            selfBoardUser = new BoardMember();
            selfBoardUser.setId(userId);
            selfBoardUser.setObjectId(objectId);
        }
        return selfBoardUser;
    }

    /**
     * determine if the binder is deleted.
     *
     * @return -
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * email address for this binder
     *
     * @return -
     */
    public String getEmailAddress() {
        return super.getString("email_address");
    }

    /**
     * The description for this binder.
     *
     * @return -
     */
    public String getDescription() {
        return super.getString("description");
    }

    /**
     * The access type for this binder.
     *
     * @return -
     */
    public int getAccessType() {
        return super.getInt("access_type");
    }

    /**
     * Number of members for this binder.
     *
     * @return -
     */
    public int getMembersCount() {
        // Narrowing cast: counts above Integer.MAX_VALUE wrap.
        return (int) super.getLong("members_count");
    }

    /**
     * detect if the binder is locked
     *
     * @return true if the binder is locked
     */
    public boolean isLocked() {
        // Any access type of 200 or above counts as locked, e.g. 200 and 300 both do.
        return getAccessType() >= 200;
    }

    /**
     * get assigned to me todo count
     *
     * @return -
     */
    public int getAssignToMeTodoCount() {
        return (int) super.getLong("assign_to_me_todo_count");
    }

    /**
     * the todos assigned to me
     *
     * @return -
     */
    public List<AbsTodo> getAssignToMeTodo() {
        List<AbsTodo> todos = new ArrayList<AbsTodo>();
        List<String> idList = super.getStringList("assign_to_me_todo");
        if (idList != null) {
            for (String id : idList) {
                BinderTodo todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(objectId);
                todos.add(todo);
            }
        }
        return todos;
    }

    /**
     * the todos created by me
     *
     * @return -
     */
    public List<AbsTodo> getCreatedByMeTodo() {
        List<AbsTodo> todos = new ArrayList<AbsTodo>();
        List<String> idList = super.getStringList("created_by_me_todo");
        if (idList != null) {
            for (String id : idList) {
                BinderTodo todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(objectId);
                todos.add(todo);
            }
        }
        return todos;
    }

    /**
     * get user board entity for this binder.
     *
     * @return -
     */
    public UserBoard getUserBoard() {
        String id = super.getString("user_board");
        if (StringUtils.isEmpty(id)) {
            // Never returns null: a missing id yields a fresh UserBoard with no id.
            userBoard = new UserBoard();
        } else if (userBoard == null || !StringUtils.equals(userBoard.getId(), id)) {
            userBoard = new UserBoard();
            userBoard.setId(id);
            // User boards belong to the client's user object, not to this binder.
            userBoard.setObjectId(client.getUserId());
        }
        return userBoard;

    }

    /**
     * @return always 0
     */
    public long getTimestamp() {
        return 0;
    }

    /**
     * name of the binder
     *
     * @return -
     */
    public String getName() {
        return super.getString("name");
    }

    /**
     * tag list of the binder.
     *
     * @return -
     */
    public List<Tag> fetchTags() {

        // Filled in the callback; a null response body or tag list leaves it empty.
        final List<Tag> tags = new ArrayList<Tag>();
        final Request request = new Request("RETRIEVE_LIST");
        String tid = UUID.randomUUID().toString();
        request.setRequestId(tid);
        request.setObjectId(objectId);
        request.addParam("property", "tags");

        client.sendRequest(request, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.isSuccess()) {
                    ResponseData responseData = response.getData();
                    if (responseData == null)
                        return;
                    List<ResponseData> tagsData = responseData.getList("tags");
                    if (tagsData == null) {
                        return;
                    }
                    for (ResponseData data : tagsData) {
                        Tag tg = new Tag();
                        tg.setId(data.getString("id"));
                        tg.setObjectId(objectId);
                        tags.add(tg);
                    }
                }
            }
        });

        return tags;
    }

    /**
     * get pending delegate feeds count
     *
     * @return -
     */
    public int getPendingDelegateFeedCount() {

        return (int) super.getLong("pending_delegate_feed_count");
    }

    /**
     * the total size of documents for the binder.
     *
     * @return -
     */
    public long getTotalSize() {
        return super.getLong("total_size");
    }

    public boolean isAnonymousBinder() {
        return super.getBoolean("is_anonymous_board");
    }


    public boolean isPersonalRoom() {
        return super.getBoolean("is_personal_room");
    }

    /**
     * whether owner delegation is enabled for the binder.
     *
     * @return -
     */
    public boolean isOwnerDelegateEnabled() {
        return super.getBoolean("is_owner_delegate_enabled");
    }

    /**
     * Linear scan returning the first match; StringUtils.equals treats two nulls as equal, so a
     * null id matches a member without an id.
     */
    private BoardMember findMember(List<BoardMember> members, String userId) {
        BoardMember retMember = null;
        if (members != null && !members.isEmpty()) {
            for (BoardMember member : members) {
                if (StringUtils.equals(member.getId(), userId)) {
                    retMember = member;
                    break;
                }
            }
        }
        return retMember;
    }


    public boolean isLockedFlag() {
        return super.getBoolean("is_locked");
    }


    public boolean isOwnerDelegateEnabledFlag() {
        // Reads the same key as isOwnerDelegateEnabled, so the two always agree.
        return super.getBoolean("is_owner_delegate_enabled");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * Whether the current user may change the binder's content: an owner, admin or editor.
     */
    public boolean isEditable() {
        BoardMember self = getSelfMember();
        return self != null && (self.isOwner() || self.isAdmin() || self.isEditor());
    }

    /**
     * Whether the binder lives on this device only and has not been synced with the server.
     */
    public boolean isLocal() {
        return super.getBoolean("is_local");
    }

    /**
     * Whether files in the binder may be sent for signature.
     */
    public boolean isSignEnabled() {
        return super.getBoolean("is_sign_enabled");
    }
}
