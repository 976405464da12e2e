/*
 * Supplies the member profile screen's action bar, titled Profile with no left button and a Close
 * text button on the right. It also turns a TitleSubtitle into the TeamMember entity the base
 * profile fragment works with.
 */
package com.belrazo.binder.ui.profile2;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.profile.BaseMemberProfileFragment;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ProfileFragment extends BaseMemberProfileFragment {

    /**
     * shouldOpenEditorPrivileges does not change the bar; OwnProfileFragment overrides this to
     * hide the Close button.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean shouldOpenEditorPrivileges) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Profile);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    protected Member toMember(TitleSubtitle data) {
        // Null data yields a null entity, not an empty TeamMember; otherwise title and subtitle go
        // straight to the constructor.
        return data == null ? null : new TeamMember(data.getTitle(), data.getSubtitle());
    }

}
