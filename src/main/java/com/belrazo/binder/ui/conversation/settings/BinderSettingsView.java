package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.PermissionFlags;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.BinderItemVo;

/**
 * Member-list operations, built on Presenter and parameterized with MemberListView and
 * BinderItemVo.
 */
public interface BinderSettingsView extends Presenter<MemberListView, BinderItemVo> {
    void showLoading();
    void makeEditor(BoardMember user);
    void copyBinder(String newName);
    void hideLoading();
    boolean dispatchMemberClick(BoardMember user);
    void reinviteMember(BoardMember invitee);
    void addInvitees(InviteesVO users, boolean isBot);
    void makeViewer(BoardMember user);
    void reloadMembers();
    void removeMember(BoardMember user);
    PermissionFlags getPermissionFlags();
    void updateMember(BoardMember member, final boolean success);
    void loadData();
    void makeOwner(BoardMember user);
    void cleanup();

    /**
     * Asks the user whether to delete the binder (owners) or leave it (members).
     */
    void requestDeleteBinder();

    void deleteOrLeaveBinder();

    /**
     * Uploads the picture at the local path as the binder's cover.
     */
    void updateCover(String path);
    boolean isInviting();
}
