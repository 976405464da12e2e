package com.belrazo.binder.ui.profile2;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.TitleSubtitle;

/**
 * Presenter for TeamDetailsView, fed the TitleSubtitle read from the "vo" argument.
 */
public interface TeamDetailsPresenter extends Presenter<TeamDetailsView, TitleSubtitle> {
    /**
     * Called from every onResume, so it may run more than once.
     */
    void start();

    /**
     * remove a member from the team.
     */
    void removeMember(TeamMember member);

    /**
     * called for a member once the requested permission is granted.
     */
    void expelMember(TeamMember member);

    /**
     * called when the user confirmed deleting this team.
     */
    void deleteTeam();

    /**
     * make a member the team owner.
     */
    void setAsOwner(TeamMember member);

    /**
     * rename this team.
     * @param newName
     */
    void changeName(String newName);


    /**
     * called when the user confirmed leaving this team.
     */
    void onLeftTeam();

    /**
     * called when the user asks to delete this team.
     */
    void requestDeleteTeam();
}
