/*
 * Hosts the current-plan screen. On first creation it pushes a PlanFragment under the tag
 * your_plan_fragment. When state is restored, the existing fragment is found by that tag instead
 * of pushing a second one.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Activity showing the current plan
 */
public class YourPlanActivity extends MXStackActivity {

    private PlanFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragment = (PlanFragment) Fragment.instantiate(this, PlanFragment.class.getName());
            super.push(fragment, "your_plan_fragment");
        } else {
            fragment = (PlanFragment) super.findFragmentByTag("your_plan_fragment");
        }
    }
}
