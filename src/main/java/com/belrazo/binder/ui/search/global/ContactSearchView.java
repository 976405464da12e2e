/*
 * Display side of contact search: the presenter clears results, pushes member, team and contact
 * lists, and hands over invitees for a chosen contact.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface ContactSearchView extends ProgressView {

    void showMembers(List<DefaultMember> members, String keyword);

    void showTeams(List<UserTeam> teams, String keyword);

    void showContacts(List<OrderedItem> contacts);

    void stopLoading();

    void showInvitees(InviteesVO invitees);
}
