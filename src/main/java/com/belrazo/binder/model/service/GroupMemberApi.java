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
    void refresh();
    void findMembers(InviteesVO vo, Callback<List<UserBoard>> callback);
    void sendInvites(InviteesVO vo, InviteListener listener);
    void inviteSingle(InviteesVO vo, boolean bSend, Callback<UserBoard> callback);
    void getMemberById(String id, Callback<UserBoard> callback);
    void assignRole(String memberId, PublicBoard group, Callback<Void> callback);
    void setMemberStatus(String id, boolean enabled, Callback<UserBoard> callback);
    void addGroupListener(GroupListener listener);
    void addMemberListener(MemberListener listener);
    void saveBinderInfo(PublicBoard group, Callback<Void> callback);
    void inviteMember(UserBoard member, InviteesVO vo, int role, String title, boolean bSend, boolean reinvite, Callback<Void> callback);
    void activateMember(UserBoard member, Callback<Void> callback);
    void setMemberEnabled(UserBoard member, boolean enabled, Callback<Void> callback);
    /**
     * The final modifier on an interface parameter does not bind implementations.
     */
    void updatePermission(final UserBoard board, int role, Callback<Void> callback);
    void listMembers(boolean force, Callback<Collection<UserBoard>> callback);
    void listFilteredMembers(boolean force, boolean filtered, Callback<Collection<UserBoard>> callback);
    void reset();
    /**
     * Deprecated, and kept only for callers that still use it.
     */
    @Deprecated
    void inviteLegacy(InviteesVO vo, Callback<UserBoard> callback);
    void findMemberByEmail(String email, Callback<UserBoard> callback);
    void deleteMember(UserBoard member, Callback<Void> callback);
    void setMemberFlag(UserBoard member, boolean favorite, Callback<Void> callback);
    void listActiveMembers(boolean force, Callback<Collection<UserBoard>> callback);
    void stop();
    void transferOwnership(UserBoard member, Callback<Void> callback);
    void resendInvites(InviteesVO vo, Callback<List<UserBoard>> callback);
    void getMemberByUserId(String userId, Callback<UserBoard> callback);
    void kickMember(UserBoard member, Callback<Void> callback);
    void getMemberByName(String name, Callback<UserBoard> callback);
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
