/*
 * Pairs the profile presenter with the view it drives. The view shows the user's profile, a unit
 * list already joined into one string, and a title line built from a member.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.ProgressView;

public interface ProfileContract {

    interface ProfilePresenter extends Presenter<ProfileView, Void> {

    }

    interface ProfileView extends ProgressView {

        void showUnits(String units);

        void showProfile(OrgUser user);

        void showUserTitle(Member user);
    }

}
