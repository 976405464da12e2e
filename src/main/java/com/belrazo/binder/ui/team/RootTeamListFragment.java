/*
 * Team list used as an activity's root, where Back finishes the whole activity instead of popping
 * a fragment.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.ui.util.NavigationUtils;

public class RootTeamListFragment extends TeamListFragment {
    private static final String TAG = "d";

    @Override
    protected void onBackClicked() {
        NavigationUtils.finishActivity(getActivity());
    }
}
