/*
 * A members contacts screen. newInstance stores the org-membership flag, the org name and a
 * lazy-load flag in the fragment's arguments. onCreateView turns the header on after the parent's
 * setup. Each of the three open methods starts a stack activity, of the class FragmentTypes gives
 * for 8, hosting the contact picker, the root team list or the contacts list, with the caller's
 * arguments.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.team.RootTeamListFragment;
import com.belrazo.binder.ui.util.NavigationUtils;

public class MembersFragment extends MyContactsFragment {
    private static final String TAG_MEMBERS = "m";

    /**
     * Arguments must be set before the fragment is attached, so callers should build it here
     * rather than with the constructor.
     */
    public static Fragment newInstance(boolean isOrgMember, String companyName) {
        MembersFragment fragment = new MembersFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_org_member", isOrgMember);
        args.putString("org_name", companyName);
        args.putBoolean("intent_boolean_lazyLoad", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Runs after super so the header setting is applied once the parent's setup is done.
        setHeaderVisible(true);
    }

    @Override
    protected void openContactList(Bundle args) {
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ContactPickerFragment.class.getName(), args, null);
    }

    @Override
    protected void openTeamList(Bundle args) {
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), RootTeamListFragment.class.getName(), args, null);
    }

    @Override
    protected void openBusinessDirectory(Bundle args) {
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ContactsListFragment.class.getName(), args, null);
    }
}
