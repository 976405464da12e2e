/*
 * Reuses the profile screen but gives it an action bar titled Profile with both side buttons
 * hidden, where ProfileFragment shows a Close text button on the right; the
 * shouldOpenEditorPrivileges flag is not used.
 */
package com.belrazo.binder.ui.profile2;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.widget.ActionBarView;

public class OwnProfileFragment extends ProfileFragment {

    @Override
    public ActionBarConfig getActionBarConfig(boolean shouldOpenEditorPrivileges) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.hideLeftButton();
                actionBarView.hideRightButton();
            }
        };
    }
}
