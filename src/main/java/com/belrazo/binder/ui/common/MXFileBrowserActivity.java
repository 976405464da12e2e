package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.AppUtils;

public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    public void onBackPressed() {
        // Back first climbs the browser's folder levels, also when the browser is the only entry.
        // Only at its top level is the fragment popped, and with one entry left the activity
        // finishes.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 1
                || (getPrimaryFragment() instanceof FileBrowserFragment
                && ((FileBrowserFragment) getPrimaryFragment()).hasParentLevel())) {
            Fragment fragment = getPrimaryFragment();

            if (fragment instanceof FileBrowserFragment) {
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) fragment;
                if (fileBrowserFragment.hasParentLevel()) {
                    fileBrowserFragment.navigateBack();
                    return;
                }
            }
            pop();
        } else {
            finish();
            if (AppUtils.isTablet(this)) {
                super.overridePendingTransition(0, 0);
            }
        }
    }
}
