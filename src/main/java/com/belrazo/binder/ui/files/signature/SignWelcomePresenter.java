/*
 * Operations the sign welcome screen asks of its presenter: continuing the load from a view token,
 * loading by token, opening the invitee, accepting or creating a board, adding a file, and logging
 * out. The String type argument matches the token the fragment passes to attachData.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter interface of document sign welcome page
 */
public interface SignWelcomePresenter extends Presenter<SignWelcomeView, String> {

    public void createBinderWith(String accessBoardId, InviteesVO inviteesVOs);

    public void loadByToken(String token);

    public void openInvitee(BoardMember invitee);

    public void onViewToken(String token);

    public void addFileToBinder(String accessBoardId, UserBoard binderItemVo);

    public void acceptBinder(UserBoard binder);

    public void logOut();
}
