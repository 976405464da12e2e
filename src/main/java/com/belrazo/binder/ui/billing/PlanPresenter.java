package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Drives PlanView for the plan screen; attachData takes no data.
 */
public interface PlanPresenter extends Presenter<PlanView, Void> {

    /**
     * select plan
     */
    void selectPlan(String planCode);


    /**
     * send business pro info
     */
    void requestBusinessProInfo();

    /**
     * Triggered when start upgrade to other plan.
     */
    void startUpgrade();

}
