/*
 * Hosts one EmailVerificationFragment on a stack activity, built from the launching intent's
 * extras. start copies the given bundle into the intent, so the fragment receives exactly those
 * arguments.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class EmailVerificationActivity extends MXStackActivity {

    private static final String TAG = EmailVerificationActivity.class.getSimpleName();

    private EmailVerificationFragment fragment;

    public static void start(Context context, Bundle args) {
        Intent intent = new Intent(context, EmailVerificationActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        // On first creation the fragment is built and pushed under its tag. After recreation the
        // system restores it, so it is only looked up by that tag; pushing again would stack a
        // second copy.
        if (savedInstanceState == null) {
            fragment = (EmailVerificationFragment) Fragment.instantiate(this,
                    EmailVerificationFragment.class.getName(), getIntent().getExtras());
            super.push(fragment, EmailVerificationFragment.TAG);
        } else {
            fragment = (EmailVerificationFragment) super.findFragmentByTag(EmailVerificationFragment.TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
