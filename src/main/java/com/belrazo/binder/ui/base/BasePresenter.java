/*
 * Base presenter that holds one ProgressView at a time and routes loading, error and API-callback
 * results to it, doing nothing while no view is attached. Views attach and detach around their
 * view lifecycle, and release also drops the view.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.util.Log;

public abstract class BasePresenter<T extends ProgressView, V> implements Presenter<T, V> {

    /**
     * Null after detachView or release until the next attachView; every helper below checks for
     * null.
     */
    protected T view;

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(T view) {
        this.view = view;
    }
    
    @Override
    public void release() {
        view = null;
    }

    protected void showLoading() {
        if (view != null) {
            view.showProgress();
        }
    }

    protected void hideLoading() {
        if (view != null) {
            view.hideProgress();
        }
    }

    protected void showErrorMessage(String errorMessage) {
        if (view != null) {
            view.showError(errorMessage);
        }
    }

    protected <M> ApiCallbacks.Callback<M> newCallback(final Class<M> responseClass, final String tag) {
        return newCallback(responseClass, tag, true);
    }

    /**
     * The returned callback logs under tag. On completion it hides loading only if
     * hideLoadingOnResult is true; on error it does the same and then always shows the message.
     * Pass false when another request should keep the progress shown.
     */
    protected <M> ApiCallbacks.Callback<M> newCallback(final Class<M> responseClass, final String tag, boolean hideLoadingOnResult) {
        return new ApiCallbacks.Callback<M>() {

            @Override
            public void onCompleted(M response) {
                Log.i(tag, "onCompleted called with: response = {}", response);
                if (hideLoadingOnResult) {
                    hideLoading();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                if (hideLoadingOnResult) {
                    hideLoading();
                }
                showErrorMessage(message);
            }
        };
    }

}
