package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.ProgressView;

import org.json.JSONObject;

/**
 * Contract between the plan screen and its presenter. Most calls come from fetch callbacks and are
 * skipped once the view has detached. Plan codes passed here are the "belrazo-business-*" strings.
 */
public interface PlanView extends ProgressView {
    /**
     * load plans
     */
    void loadPlans(JSONObject planDetails);

    /**
     * select a plan in plan list.
     */
    void selectPlanRadio(String planCode);

    /**
     * show plan summary.
     */
    void showPlanSummary(String planCode);


    /**
     * show the status of create organization action.
     */
    void showCreateOrgResult(boolean succeed);

    /**
     * @param selectable true: 'Standard visible' | 'Standard invisible'
     */
    void setPackSelectable(boolean selectable);

    /**
     * show upgrade button
     */
    void showUpgradeButton();

    /**
     * show more info button
     */
    void showMoreInfoButton();

    /**
     * hide upgrade button
     */
    void hideUpgradeButton();

    /**
     * Show upgrade confirmation dialog.
     */
    void showUpgradeConfirmation();

    /**
     * Trigger when send business pro info to server failed.
     */
    void onBusinessProInfoFailed();
}
