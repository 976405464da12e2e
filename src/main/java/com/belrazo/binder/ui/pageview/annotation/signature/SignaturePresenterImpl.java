/*
 * Loads and changes the current user's stored signature or initials for a SignatureDisplay.
 * attachData must run after the view is attached: it caches the BinderInfoService singleton in
 * userModel, which every other method uses, and reports a path to the view right away. The delete
 * methods show loading, call the service, hide loading and relay the outcome to the caller's
 * callback, and on failure they also show an error message. The update methods call the service
 * and, on success, start a download through the refresh methods, whose results are only logged.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.text.TextUtils;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class SignaturePresenterImpl extends BasePresenter<SignatureDisplay, Boolean> implements SignaturePresenter {
    private static final String TAG = "c";
    private boolean initialEdit;
    /**
     * Set only by attachData, so every other method here needs attachData to have run.
     */
    BinderInfoService userModel;

    /**
     * Returns the shared profile interactor on every call; attachData caches it in userModel.
     */
    BinderInfoService getUserModel() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachData(Boolean initialEdit) {
        userModel = getUserModel();
        this.initialEdit = initialEdit;
        // Initials mode reports the manager's initials path while the model is syncing or the
        // session is anonymous, and null otherwise, which makes the fragment show the drawing pad.
        // A null Boolean argument would throw when it is unboxed above.
        if (this.initialEdit) {
            if (userModel.isSyncing() || AnnotationManager.getInstance().isAnonymous()) {
                view.onSignatureLoaded(AnnotationManager.getInstance().getInitialsPath());
            } else {
                view.onSignatureLoaded(null);
            }
        } else {
            // Signature mode prefers the manager's path and falls back to userModel.getLabel()
            // when that path is empty. Example: an anonymous session with no stored path reports
            // the label value.
            if (userModel.isPinned() || AnnotationManager.getInstance().isAnonymous()) {
                if (TextUtils.isEmpty(AnnotationManager.getInstance().getSignaturePath())) {
                    view.onSignatureLoaded(userModel.getLabel());
                } else {
                    view.onSignatureLoaded(AnnotationManager.getInstance().getSignaturePath());
                }
            } else {
                view.onSignatureLoaded(null);
            }
        }

    }

    @Override
    public void deleteSignature(AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteSignature() called with: callback = {}", callback);
        // Loading is shown before the call and hidden on both outcomes, before the caller's
        // callback runs.
        showLoading();
        userModel.leave(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignature - onCompleted() called with: response = {}", response);
                hideLoading();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideLoading();
                // Failures are shown to the user here and also passed on, so the caller needs no
                // message of its own.
                showErrorMessage(errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void updateUserSignature(String signFilePath) {
        // No loading is shown and failures are only logged; success starts refreshSignature, and
        // the caller waits for neither outcome.
        userModel.unhide(signFilePath, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserSignature - onCompleted() called with: response = {}", response);
                refreshSignature();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);

            }
        });
    }

    @Override
    public void deleteInitials(AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteInitials() called with: callback = {}", callback);
        showLoading();
        // Same shape as deleteSignature, but through userModel.lock.
        userModel.lock(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteInitials - onCompleted() called with: response = {}", response);
                hideLoading();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideLoading();
                showErrorMessage(errorMessage);
                callback.onError(errorCode, errorMessage);

            }
        });
    }

    @Override
    public void updateUserInitials(String signFilePath) {
        // Like updateUserSignature: errors are only logged, and success starts refreshInitials.
        userModel.removeInvitee(signFilePath, "", new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserInitials - onCompleted() called with: response = {}", response);
                refreshInitials();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);

            }
        });
    }


    /**
     * Starts a signature download; its callback only logs the string result or the error, and it
     * updates neither AnnotationManager nor the view.
     */
    public void refreshSignature() {
        MyProfileInteractorImpl.getInstance().downloadSignature(new Entity.PropertyCallback() {

            @Override
            public void onStringPropertyChanged(String audioFileUrl, String signFilePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", audioFileUrl, signFilePath);
            }

            @Override
            public void onLongPropertyChanged(String requestId, long otime, long ntime) {

            }

            @Override
            public void onIntPropertyChanged(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    /**
     * Initials counterpart of refreshSignature, with the same log-only callback.
     */
    public void refreshInitials() {
        MyProfileInteractorImpl.getInstance().downloadInitials(new Entity.PropertyCallback() {

            @Override
            public void onStringPropertyChanged(String audioFileUrl, String signFilePath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", audioFileUrl, signFilePath);
            }

            @Override
            public void onLongPropertyChanged(String requestId, long otime, long ntime) {

            }

            @Override
            public void onIntPropertyChanged(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

}
