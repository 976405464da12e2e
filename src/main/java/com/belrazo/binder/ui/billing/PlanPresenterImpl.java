/*
 * Loads the plan configuration and decides, from the signed-in profile, which pack is current,
 * whether the standard pack is offered and which action the plan screen's button shows. The
 * lifecycle order is attachData (listener on the profile singleton), attachView (fetch),
 * detachView, then release. Fetch results and profile change events reach the screen only while a
 * view is attached. Each fetch reapplies the radio, the summary and a hidden button. Button
 * actions either request business-pro info or check email verification before organization
 * creation.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import org.json.JSONObject;

public class PlanPresenterImpl implements BinderInfoService.BinderEventListener, PlanPresenter {
    private static final String TAG = "c";
    /**
     * The profile singleton seen as a BinderInfoService, held only to add and remove this
     * listener; release needs attachData to have run first.
     */
    private BinderInfoService planModel;
    /**
     * Null while detached; each asynchronous callback checks it before touching the screen.
     */
    private PlanView view;

    @Override
    public void attachData(Void aVoid) {
        planModel = MyProfileInteractorImpl.getInstance();
        planModel.addListener(this);
    }

    @Override
    public void release() {
        planModel.removeListener(this);
        planModel = null;
    }

    @Override
    public void attachView(PlanView v) {
        view = v;
        loadPlanPackage();
    }

    /**
     * fetch plan package list
     */
    private void loadPlanPackage() {
        // Progress is shown before the asynchronous fetch and hidden on both success and error; on
        // error the screen keeps its previous state.
        view.showProgress();
        MyProfileInteractorImpl.getInstance().fetchConfig(new ApiCallbacks.Callback<JSONObject>() {
            @Override
            public void onCompleted(JSONObject response) {
                handlePlanPackage(response);
            }

            public void handlePlanPackage(JSONObject response) {
                Log.i(TAG, "fetchPlanPackage(), response={}", response);
                if (view != null) {
                    view.hideProgress();
                    // Runs before the radio is checked, because the fragment's radio handler reads
                    // the plan map that loadPlans fills.
                    view.loadPlans(response);

                    // The current plan code is read from getModifiedAt(). Only
                    // "belrazo-business-free" makes the Standard pack visible.
                    String currentPlan = MyProfileInteractorImpl.getInstance().getModifiedAt();
                    if ("belrazo-business-free".equals(currentPlan)) {
                        view.setPackSelectable(true);
                    } else {
                        view.setPackSelectable(false);
                    }
                    view.selectPlanRadio(currentPlan);
                    view.showPlanSummary(currentPlan);
                    // After each load the button starts hidden until a radio change asks for it.
                    view.hideUpgradeButton();

                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPlanPackage(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void selectPlan(String planCode) {
        Log.i(TAG, "onPlanChanged(), selected plan code: {}", planCode);
        // The current code and the org URL decide the button. Choosing the free code with no org
        // URL shows Upgrade, and choosing pro-monthly from the single code shows More info; any
        // other case leaves the button hidden.
        String currentPlanCode = MyProfileInteractorImpl.getInstance().getModifiedAt();
        Log.i(TAG, "createOrg(), current user plan code: {}", currentPlanCode);
        String currentOrgUrl = MyProfileInteractorImpl.getInstance().getUrl();

        if ("belrazo-business-free".equals(planCode) && org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) currentOrgUrl)) {
            //show upgrade button
            if (view != null) {
                view.showUpgradeButton();
            }
        }else if ("belrazo-business-pro-monthly".equals(planCode)
                && ("belrazo-business-single".equals(currentPlanCode) || (MyProfileInteractorImpl.getInstance().isPublic() && "belrazo-business-free".equals(currentPlanCode)))) {
            //show more info button if the current plan is single, or free for a public user
            if (view != null) {
                view.showMoreInfoButton();
            }
        }
    }

    @Override
    public void requestBusinessProInfo() {
        // Success of syncAll shows the confirmation dialog, and failure goes to
        // onBusinessProInfoFailed.
        MyProfileInteractorImpl.getInstance().syncAll(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                onBusinessProInfoSent(response);
            }

            public void onBusinessProInfoSent(Void result) {
                Log.i(TAG, "sendBusinessProInfo(), success");
                if (view != null) {
                    view.showUpgradeConfirmation();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "sendBusinessProInfo(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.onBusinessProInfoFailed();
                }
            }
        });
    }

    @Override
    public void startUpgrade() {
        if (view != null) {
            // The email-verified setting is the only check before the view either opens
            // organization creation or shows a dialog.
            view.showCreateOrgResult(MyProfileInteractorImpl.getInstance().getSettings().isEmailVerified());
        }
    }

    @Override
    public void onChanged() {
        // Every profile change while a view is attached refetches and resets the radio, summary and button.
        if (view != null) {
            loadPlanPackage();
        }
    }

    /**
     * The remaining BinderEventListener events do not touch the plan screen and are ignored.
     */
    @Override
    public void onMemberAdded(ConversationEvent event) {

    }

    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUnlocked() {

    }

    @Override
    public void onUpgraded() {

    }
}
