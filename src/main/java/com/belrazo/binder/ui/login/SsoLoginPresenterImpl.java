/*
 * Logs in with a user id and SSO token through a LoginService and reports progress and results to
 * the attached LoginView. attachData must come before attachView, which throws without an
 * interactor or with a null view. attachView also reports success at once if the SDK is already
 * ready. detachView clears the view so pending callbacks do nothing, and release does nothing.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.AccountService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.util.Log;

public class SsoLoginPresenterImpl implements SsoLoginPresenter {
    private static final String TAG = "d";

    private AccountService interactor;
    private LoginView view;

    @Override
    public void attachData(Void arg) {
        interactor = new LoginService();
    }

    @Override
    public void attachView(LoginView view) {
        this.view = view;
        if (interactor == null) {
            throw new IllegalStateException("mInteractor cannot be null");
        }
        if (this.view == null) {
            throw new IllegalStateException("mView cannot be null");
        }

        // A ready SDK counts as already logged in, so the view may navigate away while it is still
        // being attached.
        if (interactor.isSdkReady()) {
            this.view.onLoginSuccess();
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {
    }

    /**
     * Always returns 0, whether or not a request was started; the outcome arrives only through the
     * view callbacks.
     */
    @Override
    public int loginWithSso(String userId, String token) {
        Log.d(TAG, "sso login, uid={}", userId);
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.loginWithUserId(userId, token, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void arg) {
                    Log.i(TAG, "loginWithUserId() success");
                    if (view != null) {
                        view.hideProgress();
                        view.onLoginSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "loginWithUserId() error");
                    if (view != null) {
                        view.hideProgress();
                        view.showLoginError(errorCode);
                    }
                }
            });
        }
        return 0;
    }
}
