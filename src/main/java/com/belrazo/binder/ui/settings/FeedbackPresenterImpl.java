/*
 * Sends feedback through the profile interactor singleton and passes the outcome to whichever
 * RequestView is attached when the reply arrives. attachView and detachView set and clear the
 * single view reference, and attachData and release do nothing. submit hands the subject and
 * message to shareWith with an anonymous callback. Its success path ends in onDone, and its error
 * path forwards the code and message to onFailure.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;

public class FeedbackPresenterImpl implements FeedbackPresenter {
    private RequestView view;

    /**
     * Initialize the presenter.
     *
     * @param data The extra data for initialization purpose.
     */
    @Override
    public void attachData(Void data) {
    }

    /**
     * Attach a view to the presenter.
     */
    @Override
    public void attachView(RequestView view) {
        this.view = view;
    }

    /**
     * Detach a view to the presenter.
     */
    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Release the presenter.
     */
    @Override
    public void release() {

    }

    @Override
    public void submit(String subject, String message) {
        MyProfileInteractorImpl.getInstance().shareWith(subject, message, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onFeedbackSent(result);
            }

            private void onFeedbackSent(Void result) {
                // The view is read when the callback fires, so a reply that arrives after
                // detachView has cleared it is dropped.
                if (view != null) {
                    view.onDone();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.onFailure(errorCode, errorMsg);
                }
            }
        });
    }
}
