package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserBoard;

/**
 * The settings screen's header (title, avatar, who started the binder), its delete or leave
 * button and its owner delegate row.
 */
public interface BinderOptionsView extends MemberListView {

    void updateBinder(UserBoard userBinder);

    void updateHeader(UserBoard userBinder);

    void showDeleteOrLeaveConfirm(Binder binder);

    void setTitleText(String text);

    void setImagePath(String path);

    void refreshBinderState(Binder binder);

    void onDelegateChanged(Binder binder, boolean show);

    void clearDelegate();
}
