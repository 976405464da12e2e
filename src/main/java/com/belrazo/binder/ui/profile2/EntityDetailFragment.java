/*
 * Sets up the team-details action bar: the team name as title, no left button, and a right
 * file-action image button only for a non-archived type 10 team when not read-only. It also
 * dismisses the progress HUD when destroyed.
 */
package com.belrazo.binder.ui.profile2;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.common.ProgressHud;

public class EntityDetailFragment extends TeamDetailsFragment {

    @Override
    public void showMembers(UserTeam me) {
        // When no action bar is attached, the title and buttons are left untouched.
        if (actionBar != null) {
            actionBar.setTitle(me.getName());
            actionBar.hideLeftButton();
            if (me.getType() == 10 && !readOnly && !me.isArchived()) {
                actionBar.showRightImageButton(R.drawable.file_action);
            } else {
                actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressHud.dismiss();
    }
}
