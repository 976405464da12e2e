/*
 * Profile editor screen: showUserInfo receives the settings on attach, and showProfile refreshes
 * after avatar removal or a name change.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;

public interface ProfileEditorView extends ProgressView {

    void showUserInfo(Member userInfo);

    void showProfile(Member orgInfo);

    void onProfileUpdated();
}
