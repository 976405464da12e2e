package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Operations on group members and groups. Results come back through AsyncCallbacks.Callback, and
 * pushed changes go to the listeners added through addGroupListener and addMemberListener.
 */
public interface GroupMemberApi extends AsyncCallbacks {
    /**
     * Drops the cached binders and ends the subscription to them.
     */
    void refresh();
    /**
     * Finds the binders whose members are the invitees (GET_SIMILAR_BOARD).
     */
    void findMembers(InviteesVO vo, Callback<List<UserBoard>> callback);
    /**
     * Checks whether any of the invitees is external to the org.
     */
    void sendInvites(InviteesVO vo, InviteListener listener);
    /**
     * Starts a conversation with the invitees.
     */
    void inviteSingle(InviteesVO vo, boolean bSend, Callback<UserBoard> callback);
    /**
     * Queries the user's binder by its binder id.
     */
    void queryBinder(String binderId, Callback<UserBoard> callback);
    /**
     * Follows an org public binder.
     */
    void followOrgPublicBinder(String orgId, PublicBoard publicBoard, Callback<Void> callback);
    /**
     * Creates a binder with the given name, restricted or not.
     */
    void createBinder(String name, boolean restricted, Callback<UserBoard> callback);
    /**
     * Receives the org public binders that listGroups subscribes to.
     */
    void addGroupListener(GroupListener listener);
    /**
     * Receives the changes of the user's binders.
     */
    void addMemberListener(MemberListener listener);
    /**
     * Unfollows an org public binder.
     */
    void unfollowOrgPublicBinder(PublicBoard publicBoard, Callback<Void> callback);
    /**
     * Invites the invitees into the binder.
     */
    void inviteMember(UserBoard member, InviteesVO vo, int role, String title, boolean bSend, boolean reinvite, Callback<Void> callback);
    /**
     * Marks the binder as read.
     */
    void markBinderAsRead(UserBoard binder, Callback<Void> callback);
    /**
     * Marks the binder as a favorite, or not.
     */
    void markBinderAsFavorite(UserBoard binder, boolean favorite, Callback<Void> callback);
    /**
     * The final modifier on an interface parameter does not bind implementations.
     */
    void setNotificationLevel(final UserBoard board, int level, Callback<Void> callback);
    /**
     * Subscribes to the user's binders; the first list goes to the callback.
     */
    void listMembers(boolean force, Callback<Collection<UserBoard>> callback);
    /**
     * Subscribes to the user's binders, with or without the org public binders.
     */
    void listFilteredMembers(boolean force, boolean filtered, Callback<Collection<UserBoard>> callback);
    /**
     * Ends both subscriptions: the user's binders and the org public binders.
     */
    void reset();
    /**
     * Deprecated, and kept only for callers that still use it.
     */
    @Deprecated
    void inviteLegacy(InviteesVO vo, Callback<UserBoard> callback);
    /**
     * Queries the user's binder of a meet by its meet key.
     */
    void queryMeet(String meetKey, Callback<UserBoard> callback);
    /**
     * Accepts the invitation to the binder.
     */
    void acceptBinder(UserBoard binder, Callback<Void> callback);
    /**
     * Mutes or unmutes the binder.
     */
    void mute(UserBoard binder, boolean mute, Callback<Void> callback);
    /**
     * Retrieves the user's binders once.
     */
    void listActiveMembers(boolean force, Callback<Collection<UserBoard>> callback);
    /**
     * Drops the org public binders and ends the subscription to them.
     */
    void stop();
    /**
     * Declines the invitation to the binder.
     */
    void declineBinder(UserBoard binder, Callback<Void> callback);
    /**
     * Retrieves the conversations with the invitees.
     */
    void resendInvites(InviteesVO vo, Callback<List<UserBoard>> callback);
    /**
     * Creates an unrestricted binder with the given name.
     */
    void createBinder(String name, Callback<UserBoard> callback);
    /**
     * Deletes the binder.
     */
    void deleteBinder(UserBoard binder, Callback<Void> callback);
    /**
     * Fetches the user's binder of the given binder id (GET_BOARD).
     */
    void fetchUserBinder(String binderId, Callback<UserBoard> callback);
    /**
     * Subscribes to the public binders of the given org.
     */
    void listGroups(String filter, Callback<Collection<PublicBoard>> callback);


    /**
     * Called with the outcome of sendInvites, together with the invitees that were sent.
     */
    public interface InviteListener {
        void onInviteResult(boolean success, InviteesVO vo);
    }

    /**
     * Receives pushed member changes. Each call carries only the members that changed.
     */
    public interface MemberListener {
        void onMembersRemoved(List<UserBoard> members);
        void onMembersUpdated(List<UserBoard> members);
        void onMembersAdded(List<UserBoard> members);
    }

    public interface GroupListener {
        void onGroupsLoaded(Collection<PublicBoard> groups);
    }
}
