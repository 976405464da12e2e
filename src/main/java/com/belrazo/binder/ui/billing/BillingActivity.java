/*
 * Hosts the billing screen. On first creation it pushes a PlanPreferenceFragment under the tag
 * billing_fragment. After a restore, the fragment recreated by the system is found by that same
 * tag instead of being pushed again.
 */
package com.belrazo.binder.ui.billing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Activity to show billing
 */
public class BillingActivity extends MXStackActivity {

    private PlanPreferenceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragment = (PlanPreferenceFragment) Fragment.instantiate(this, PlanPreferenceFragment.class.getName());
            super.push(fragment, "billing_fragment");
        } else {
            fragment = (PlanPreferenceFragment) super.findFragmentByTag("billing_fragment");
        }
    }
}
