/*
 * Contract for email-and-password login that reports progress and outcome to a LoginView.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.Presenter;

public interface LoginPresenter extends Presenter<LoginView, Void> {
	void login(String email, String password, boolean showProgress);

}
