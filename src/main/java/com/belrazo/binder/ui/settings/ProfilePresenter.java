/*
 * Contract for the profile screen's presenter: account actions that report back through
 * ProfileView, and getters the screen reads synchronously.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface ProfilePresenter extends Presenter<ProfileView, Void> {
    void sendVerification();

    void updateEmail(String email);

    void createPersonalRoom(String pin);

    void updateUserAlias(String alias);

    void logout();

    String getDisplayName();
    String getPersonalRoomId();
    String getEmail();
    String getPhone();
    String getWebsiteDomain();

    boolean canChangePlan();
}
