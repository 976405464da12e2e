/*
 * Forwards three image references to the profile interactor's changeRole and echoes the third back
 * to the attached view. attachData must run before changeEmail, which throws while the interactor
 * is null, as it is again after release. detachView only clears the view, so later changes still
 * reach the interactor but are not echoed.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

public class EmailChangePresenterImpl implements EmailChangePresenter {
    private static final String TAG = "c";

    private EmailChangeView view;
    private BinderInfoService interactor;

    @Override
    public void attachData(Void v) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(EmailChangeView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {
        interactor = null;
    }

    @Override
    public void changeEmail(String email, String smallUrl, String largeUrl) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // The fourth argument is null, and the view is told right after this call returns, with no
        // check of its outcome.
        interactor.changeRole(email, smallUrl, largeUrl, null);

        if (view != null) {
            view.onEmailChanged(largeUrl);
        }
    }

}
