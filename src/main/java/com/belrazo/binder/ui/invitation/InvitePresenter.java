/*
 * Contract for the presenter behind InviteActivity, with InvitationView as its view and Void as
 * its data. Members enter through addContact, addMember, addMembers and addTeam and are read back
 * with getInvitees; InviteActivity calls the remaining action methods from onRestore, mostly
 * followed by finishing the activity.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface InvitePresenter extends Presenter<InvitationView, Void> {

    void start();

    void restore(Bundle extras);

    void addTeam(UserTeam team);

    void addContact(Binder contact);

    void addMember(IndexedItem<?> member);

    /**
     * InviteActivity always passes true when it builds the result intent for invite types 4 and
     * 10.
     */
    InviteesVO getInvitees(boolean includeOwner);

    void setTeamName(String teamName);

    void addMembers(List<Object> item);

    void submit();

    void createTeam();

    void sendInvitationEmails();

    void finishInvites();

    void startChat();

    void createBinder();

    void skip();

    void resetSelection();
}
