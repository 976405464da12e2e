/*
 * Runs email-and-password login through an AccountService and relays the outcome to the attached
 * LoginView. attachData creates the interactor, so it must come before login. release drops the
 * interactor, after which login calls make no request.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.AccountService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class LoginPresenterImpl extends BasePresenter<LoginView, Void> implements LoginPresenter {
	private static final String TAG = "f";

	private AccountService interactor;

	/**
	 * Package-private factory called by attachData, so a subclass in this package can return a
	 * different AccountService.
	 */
	AccountService createInteractor() {
		return new LoginService();
	}

	@Override
	public void attachData(Void arg) {
		interactor = createInteractor();
	}

	@Override
	public void release() {
		super.release();
		interactor = null;
	}

	@Override
	public void login(String email, String password, boolean showProgress) {
		// Progress is shown only when requested and a view is attached, and every callback path
		// below hides it again.
		if (view != null && showProgress) {
			view.showProgress();
		}
		if (interactor != null) {
			interactor.loginWithEmail(email, password, new AsyncCallbacks.Callback<Void>() {
				@Override
				public void onCompleted(Void arg) {
					Log.i(TAG, "onCompleted()");
					if (view != null) {
						view.hideProgress();
						view.onLoginSuccess();
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e(TAG, "onError(), errorCode={}, message={}", errorCode,
							errorMessage);
					// Error 3000 is routed to showAccountNotVerified; any other code goes to
					// showLoginError.
					if (errorCode == 3000) {
						if (view != null) {
							view.hideProgress();
							view.showAccountNotVerified();
						}
					} else if (view != null) {
						view.hideProgress();
						view.showLoginError(errorCode);
					}
				}
			});
		}
	}

	static String getTag() {
		return TAG;
	}

	@Override
	public void attachView(LoginView view) {
		super.attachView(view);
		// Also stores the view in the field the callbacks check, so a null view makes those
		// callbacks silent.
		this.view = view;
	}
}
