/*
 * Contact profile with no action bar buttons at all, replacing the parent's argument-driven
 * layout. Its back action does nothing, so onBackRequested and the back button ids handled in
 * onClick no longer finish the activity.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Contact profile shown without back navigation.
 */
public class ReadOnlyContactProfileFragment extends ContactProfileFragment {

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopFragment) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Profile);
                actionBar.hideLeftButton();
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    protected void onBackAction() {
        // no back navigation here
    }
}
