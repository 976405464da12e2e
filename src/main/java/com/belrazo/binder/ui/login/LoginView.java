/*
 * Screen contract for login outcomes, on top of progress display.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.ProgressView;

public interface LoginView extends ProgressView {

	void onLoginSuccess();

	void showLoginError(int errorCode);

	void showAccountNotVerified();
}
