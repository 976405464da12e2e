package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.base.Presenter;

public interface LoginPresenter extends Presenter<LoginView, Void> {
	void login2(String email, String password, boolean showProgress);

}
