package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.ArrayList;

public interface ConversationView extends ProgressView {
    /**
     * Shows the binder's new cover, from the local file it was uploaded from.
     */
    void setCoverImage(String path);

    void showPage(BinderPage entity);

    void showNewDocument(BinderFile document);

    void showFeed(Feed feed);

    void showError(int errorCode, String errorMessage);

    void showCallError();

    void showInviteError(int errorCode, String message);

    void refreshHeader();

    void openCallScreen(BoardMember boardMember);

    void setMembersCount(int count);

    /**
     * The actionId identifies this dialog request.
     */
    void showReplaceFileDialog(String fileName, String actionId);

    /**
     * Takes the list that ConversationPresenter.getMemberVOs returns.
     */
    void showCallMembers(ArrayList<TitleSubtitle> titleSubtitles);

    void showProgress();

    void hideProgress();

    void initViews();

    void showMeetInvite(String meetId);

    void setCallButtonVisible(boolean visible);

    void onBinderDeleted();

    void refreshToolbar();

    void refreshBinderView();

    void showTodoItem(AbsTodo todo);

    void showFlow(BinderFlow flow);

    void showTodo(BinderTodo todo);

    void showOwnerDelegate();

    void hideOwnerDelegate();

    /**
     * Opens the invite screen for the binder (the full conversation screen, DefaultBinderFragment).
     */
    void inviteMembers(Binder target);

    /**
     * The flag passed in decides whether the screen allows editing.
     */
    void setEditable(boolean isAutoEditable);

    void onTodoEnabledChanged(boolean todoEnabled);

    void updateBinderView();

    void setBinderOptionsVisible(boolean visible);

    /**
     * itemType is a long, matching the type passed to ConversationPresenter.fetchEntityBySequence.
     */
    void openItemByType(String itemId, long itemType);

    void showUploadProgress();

    void setTitle(String title);

    void hideUploadProgress();

    void showCallProgress();

    void showMeetProgress();
}
