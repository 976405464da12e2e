package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import org.json.JSONObject;

public class PlanPresenterImpl2 implements PlanPresenter2 {

    private static final String TAG = "k";

    private PlanView2 view;

    @Override
    public void attachView(final PlanView2 view) {
        this.view = view;
        // The config is fetched every time a view is attached. showPlans runs first so the plan
        // map is filled before a plan is selected. The current plan id comes from getModifiedAt. A
        // failure is only logged, and the view gets nothing.
        MyProfileInteractorImpl.getInstance().fetchConfig(new AsyncCallbacks.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                Log.i(TAG, "fetchPlanPackage(), response={}", response);
                if (PlanPresenterImpl2.this.view != null) {
                    PlanPresenterImpl2.this.view.showPlans(response);
                    PlanPresenterImpl2.this.view.selectPlan(MyProfileInteractorImpl.getInstance().getModifiedAt());
                    PlanPresenterImpl2.this.view.showPlanName(MyProfileInteractorImpl.getInstance().getModifiedAt());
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
