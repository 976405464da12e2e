/*
 * Declares the actions the profile fragments ask of their presenter: chat, number or confirmed
 * calls, external-user checks and contact removal, on top of generic view and data binding.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter of user profile
 */
public interface ProfilePresenter extends Presenter<ProfileView, Member> {

    void onChatRequested();

    void onCallNumber(Member userObject, String number);

    void onCallConfirmed(boolean check);

    boolean isExternalUser(Member userObject);

    void onRemoveContactConfirmed();
}
