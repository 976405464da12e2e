/*
 * Carries out the join and decline requests for the invitation screen through the shared profile
 * interactor and shows progress on the attached view while a request runs. Joining first checks
 * whether the user's email is verified; if it is not, the view is sent to email verification and
 * no request is made. Success and error are handled alike: progress is hidden and the view's
 * onJoinDone is called either way.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

public class JoinBusinessOrgPresenterImpl implements JoinBusinessOrgPresenter {
    private static final String TAG = "r";
    private JoinBusinessOrgView view;
    private BinderInfoService interactor;

    @Override
    public void attachData(Void extra) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(JoinBusinessOrgView view) {
        this.view = view;
        // The field is assigned before the check, so a null argument still clears the previous
        // view before the exception is thrown.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        // After release, joinOrg and declineOrg silently do nothing, because both skip the request
        // when the interactor is null.
        interactor = null;
    }

    @Override
    public void joinOrg(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }

        if (interactor != null) {
            // An unverified user gets no request at all; the view is redirected to email
            // verification and no progress is shown.
            if (interactor.getSettings().isEmailVerified()) {
                if (view != null) {
                    view.showProgress();
                }
                interactor.mute(orgId, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The view may have been detached while the request ran; in that case the
                        // result is dropped and nothing is shown.
                        if (view != null) {
                            view.hideProgress();
                            view.onJoinDone();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (view != null) {
                            view.hideProgress();
                            view.onJoinDone();
                        }
                    }
                });
            } else {
                if (view != null) {
                    view.showEmailVerification();
                }
            }
        }
    }

    @Override
    public void declineOrg(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            Log.e(TAG, "org id is empty.");
            return;
        }
        if (interactor != null) {
            if (view != null) {
                view.showProgress();
            }
            interactor.unmute(orgId, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onJoinDone();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.onJoinDone();
                    }
                }
            });
        }
    }

}
