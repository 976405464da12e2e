/*
 * Screen callbacks for the signature welcome flow: showing the signature file, access board id,
 * binder and member info, and switching to private chat, chat binder or logout when told.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

public interface SignWelcomeView extends ProgressView {
    void showSignatureFile(SignatureFile file);

    void showAccessBoardId(String accessBoardId);

    void showBinder(UserBoard userBinder);

    void showBinderInfo(BoardMember binderMember);

    void openPrivateChat(UserBoard userBinder);

    void confirmStartChat();

    void showChatBinder(UserBoard userBinder);

    void onLogout();

}
