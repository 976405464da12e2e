/*
 * Screen contract that TeamDetailsPresenterImpl drives: progress from ProgressView, plus calls
 * that render the team and its member list, report delete, leave and call outcomes, and show error
 * codes passed through from failed requests.
 */
package com.belrazo.binder.ui.profile2;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * <pre>
 * Interface: TeamDetails
 *
 */

public interface TeamDetailsView extends ProgressView {

    void showMembers(UserTeam team);

    void showMemberDetails(UserTeam members);

    void showMemberInfo(UserTeam members);

    void onTeamDeleted();

    void showTooManyMembers();

    /**
     * These four list methods are called by the presenter when the model reports member changes;
     * the presenter does not always call the method with the same name.
     */
    void onItemsLoaded(List<TeamMember> obj);

    void onItemsUpdated(List<TeamMember> obj);

    void onItemsRemoved(List<TeamMember> obj);

    void removeMembers(List<TeamMember> obj);

    void onLeftTeam();

    void showContact(Member obj);

    void showMeetLoading();

    void showMeetPreparing();

    void showMeetError();

    void showRemoveError(int errorCode);

    void showLoadError(int errorCode);

    void showOperationError(int errorCode);

    void showDeleteConfirm(UserTeam team);

    void release();

    void detachView();

}
