/*
 * Loads plan configuration each time a view attaches and pushes it into that view. It sends the
 * plan list first, then the current plan from getModifiedAt for both selection and title.
 * attachData and release do nothing, and a failed fetch is only logged.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import org.json.JSONObject;

public class YourPlanPresenterImpl implements YourPlanPresenter {

    private static final String TAG = "k";

    private YourPlanView view;

    @Override
    public void attachView(final YourPlanView view) {
        this.view = view;
        // Each attach starts a new request; the result is dropped if the view has detached in the
        // meantime.
        MyProfileInteractorImpl.getInstance().fetchConfig(new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                Log.i(TAG, "fetchPlanPackage(), response={}", response);
                if (YourPlanPresenterImpl.this.view != null) {
                    // showPlans runs first so the plans are indexed by name before selection and
                    // title.
                    YourPlanPresenterImpl.this.view.showPlans(response);
                    YourPlanPresenterImpl.this.view.selectPlan(MyProfileInteractorImpl.getInstance().getModifiedAt());
                    YourPlanPresenterImpl.this.view.showPlanName(MyProfileInteractorImpl.getInstance().getModifiedAt());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachData(Void data) {

    }

    @Override
    public void release() {

    }
}
