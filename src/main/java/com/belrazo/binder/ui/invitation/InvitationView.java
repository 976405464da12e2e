/*
 * Lets InvitationPresenterImpl drive the invite screen's selection, progress, results and errors.
 */
package com.belrazo.binder.ui.invitation;

import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.ArrayList;

public interface InvitationView extends ProgressView {
    void onBinderCreated();

    void onTeamCreated(UserTeam team);

    void finishInvite();

    /**
     * When this is false, the presenter ignores add and remove events.
     */
    boolean isActive();

    void showInviteError(int errorCode);

    void showCreateTeamError(int errorCode);

    void addInvitee(IndexedItem<?> item);

    void removeInvitee(IndexedItem<?> item);

    void showInviteesSummary(ArrayList<Object> members, InviteesVO invitees);

    void setInviteEnabled(boolean enabled);
}
