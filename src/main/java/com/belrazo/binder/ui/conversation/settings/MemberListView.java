package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * A binder's settings screen as its presenter (BinderOptionsPresenterImpl) drives it: the members
 * and bots, and the results of the member and binder actions.
 */
public interface MemberListView extends ProgressView {

    /**
     * The binder is loaded: the settings table can be built.
     */
    void buildSettingsTable();

    void onMembersLoaded(List<BoardMember> members, boolean isFilter);

    void onBotsLoaded(List<BoardMember> bots, boolean isFilter);

    void setShowBots(boolean show);

    /**
     * The members changed; the screen asks the presenter for them again.
     */
    void reloadMembers();

    void onPermissionsChanged();

    void onBinderUpdated(BoardCategory category);

    void showBinderEmail(String email);

    void showCopyDone();

    /**
     * The binder is gone for the user (deleted or left): back to the list of binders.
     */
    void openTimeline();

    /**
     * Closes the screen.
     */
    void closeScreen();

    void onInviteSent();

    /**
     * Bots were added.
     */
    void onInviteSentSuccess();

    void onInviteSentFailed(int errorCode, String message);
}
