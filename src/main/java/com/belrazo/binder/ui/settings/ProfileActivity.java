/*
 * Hosts a SettingsFragment, created with no arguments, as the root of a stack activity.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.MXStackActivity;

public class ProfileActivity extends MXStackActivity {

    private SettingsFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupPrimaryFragment(Bundle savedInstanceState) {
        // Both branches must use this same tag: it links the push on first creation to the lookup
        // of the restored fragment after recreation, and pushing again would add a second copy.
        final String BINDER_FRAG_TAG = "settings_fragment";
        if (savedInstanceState == null) {
            settingsFragment = (SettingsFragment) Fragment.instantiate(this,
                    SettingsFragment.class.getName());
            super.push(settingsFragment, BINDER_FRAG_TAG );
        } else {
            settingsFragment = (SettingsFragment) super.findFragmentByTag(BINDER_FRAG_TAG);
        }
    }

}
