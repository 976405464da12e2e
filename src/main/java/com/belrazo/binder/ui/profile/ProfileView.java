package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The user profile screen, as ProfilePresenter drives it.
 */
public interface ProfileView extends ProgressView {

    /**
     * Shows the member's name, avatar, status and numbers; member is not null.
     */
    void bindUser(Member member);

    /**
     * Leaves the screen, as after the contact was removed.
     */
    void onBackRequested();

    void onCallEnabledChanged(boolean enabled);

    void onCallStatusChanged(int status);

    /**
     * The binders that the signed-in user shares with the member; null or empty hides the row.
     */
    void setSharedBinders(List<UserBoard> binders);

    /**
     * Opens a new private chat with the invitees, here the member.
     */
    void inviteMembers(InviteesVO vo, Member contact);

    /**
     * Opens the call page with the member as peer.
     */
    void makeCall(Member member);

    void openChat();

    /**
     * Opens the phone call page; either the member or the number may be missing.
     */
    void openCallPage(Member member, String number);

    void showCallError();

    void showStartingProgress();

    void showConnectingProgress();

    /**
     * The member's organisation units, joined into one string.
     */
    void showUnits(String units);
}
