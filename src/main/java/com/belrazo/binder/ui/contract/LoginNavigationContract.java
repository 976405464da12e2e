/*
 * Fragment callbacks bound to the login presenter, adding a single call that opens the login
 * screen.
 */
package com.belrazo.binder.ui.contract;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.base.FragmentCallbacks;
import com.belrazo.binder.ui.login.LoginPresenter;

public interface LoginNavigationContract extends FragmentCallbacks<LoginPresenter, Fragment> {
	void openLogin();
}
