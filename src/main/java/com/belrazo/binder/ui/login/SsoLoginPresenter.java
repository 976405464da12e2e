/*
 * Contract for logging in with a user id and SSO token.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.Presenter;

public interface SsoLoginPresenter extends Presenter<LoginView, Void> {
    int loginWithSso(String uid, String token);
}
