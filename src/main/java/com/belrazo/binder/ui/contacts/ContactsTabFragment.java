package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The contacts tab of the home screen. The home pager creates it with no arguments, so it takes
 * the signed-in user's org membership and org name itself, as newInstance does for the other
 * contacts screens. Its rows open the teams, the phone's contacts and the directory in screens of
 * their own, as the members screen does.
 */
public class ContactsTabFragment extends MembersFragment implements ActionBarProvider {
    private static final String TAG = "ContactsTabFragment";

    public ContactsTabFragment() {
        BinderInfoService service = MyProfileInteractorImpl.getInstance();
        Bundle args = new Bundle();
        args.putBoolean("is_org_member", service.isLocked());
        args.putString("org_name", service.getOwnerId());
        setArguments(args);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contacts);
                actionBarView.hideLeftButton();
            }
        };
    }
}
