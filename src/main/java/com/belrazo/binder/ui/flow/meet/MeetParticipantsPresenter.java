/*
 * Presenter contract for the meet participants screen: it binds a view to a UserBoard and adds
 * member removal.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface MeetParticipantsPresenter extends Presenter<MeetParticipantsView,UserBoard> {
    void removeMembers(List<BoardMember> members);
}
