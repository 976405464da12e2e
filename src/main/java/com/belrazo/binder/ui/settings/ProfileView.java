/*
 * Screen callbacks the profile presenter uses to show account data, plan details, prompts and
 * dialogs, plus the progress methods this interface inherits, and to close the screen.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;

public interface ProfileView extends ProgressView {
    void showUserInfo(Member settings);

    void showEmail(String url);

    void showPlanInfo(Member settings);

    void showPersonalRoomId(String url);

    void setAudioAutoJoin(boolean isAutoJoin);

    void showAlias(String alias);

    void showEmailInput();

    void showUpgradeDialog();

    void showLogoutPrompt();

    void finishView();
}
