/*
 * View contract for the plan screen: receive the plans response, check the current plan and title
 * it.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.ProgressView;

import org.json.JSONObject;

public interface YourPlanView extends ProgressView{

    void showPlans(JSONObject response);

    void selectPlan(String plan);

    void showPlanName(String plan);

}
