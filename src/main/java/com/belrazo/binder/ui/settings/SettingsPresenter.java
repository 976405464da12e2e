/*
 * Backs the settings email screen: it shows the account email, resends the verification email and
 * submits a changed address, each through the shared profile interactor. attachView registers the
 * presenter as an interactor listener and shows the current email. Of the listener events, only
 * refresh is passed on, as onDone. Request results reach the view through onSuccess, onError or
 * showOrgName and are dropped once the view is detached.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

public class SettingsPresenter implements BinderInfoService.BinderEventListener, EmailVerificationPresenter {
    private static final String TAG = "n";
    private SettingsView view;
    private BinderInfoService interactor;

    @Override
    public void attachData(Void extra) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(SettingsView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        interactor.addListener(this);
        if (this.view != null) {
            this.view.showOrgName(interactor.getSettings().getEmail());
        }
    }

    @Override
    public void detachView() {
        view = null;
        // This removes the listener through interactor with no null check, so detachView must run
        // before release.
        interactor.removeListener(this);
    }

    @Override
    public void release() {
        interactor = null;
    }

    @Override
    public void resendVerificationEmail(final boolean showLoading) {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // With no address on file there is nothing to resend, so the call returns before any
        // progress is shown or any request is sent.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) interactor.getSettings().getEmail())) {
            return;
        }
        // When showLoading is false, no progress is shown and neither callback reports back, so
        // the request runs silently.
        if (view != null && showLoading) {
            view.showProgress();
        }
        interactor.delete(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void ignored) {
                if (view != null && showLoading) {
                    view.hideProgress();
                    view.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null && showLoading) {
                    view.hideProgress();
                    view.onError();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (view != null) {
            // A refresh event from the interactor is reported to the view as completion.
            view.onDone();
        }
    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUnlocked() {

    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onMemberAdded(ConversationEvent conversationEvent) {

    }

    @Override
    public void onUpgraded() {

    }

    @Override
    public void changeEmail(final String email) {
        // An empty address is ignored. Otherwise the request is sent with no progress shown, and
        // on success the view displays the new address through showOrgName.
        if (TextUtils.isEmpty(email)) {
            return;
        }

        if (interactor != null) {
            interactor.unlink(email, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.showOrgName(email);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.onError();
                    }
                }
            });
        }
    }

}
