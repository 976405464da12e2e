/*
 * Hosts the call-log list as a child fragment and, in two-pane layouts, opens contact profiles in
 * the right pane with their own action bar. onViewCreated finds or creates the list child under
 * the "call_logs" tag. On two panes it registers this fragment as the child's profile listener; on
 * a single pane it removes any right-pane fragment. The visibility hint is forwarded to the child
 * whenever it changes.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.BaseStackFragment;
import com.belrazo.binder.ui.profile.ReadOnlyContactProfileFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CallLogTabFragment extends BaseStackFragment implements CallLogFragment.ProfileOpenListener {

    private CallLogFragment callLogsFragment;
    private ActionBarView rightActionBar;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.fragment_tab_contacts, container, false);
        return this.container;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the right action bar from whatever fragment sits in the right pane on each
        // resume; when the pane is empty, the bar is cleared.
        applyActionBar(FragmentUtils.findFragmentById(getChildFragmentManager(),
                R.id.right_layout));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        // The main action bar is hidden, and only the right-pane bar is configured by this
        // fragment.
        actionBar.setVisibility(View.GONE);
        rightActionBar = (ActionBarView) view.findViewById(R.id.right_action_bar);

        // Looking the child up by tag first lets a recreated container reuse the child the
        // fragment manager restored instead of adding a second one.
        callLogsFragment = (CallLogFragment) FragmentUtils.findFragmentByTag(
                getChildFragmentManager(), "call_logs");

        if (callLogsFragment == null) {
            Bundle bundle = new Bundle();
            // Created with the lazyLoad flag and the container's current hint; later changes
            // arrive through setUserVisibleHint.
            bundle.putBoolean("intent_boolean_lazyLoad", true);
            callLogsFragment = new CallLogFragment();
            callLogsFragment.setArguments(bundle);
            callLogsFragment.setUserVisibleHint(getUserVisibleHint());

            showFragment(callLogsFragment, "call_logs");
        }

        if (AppUtils.isTwoPanes(getContext())) {
            callLogsFragment.setProfileListener(this);
        } else {
            // On a single pane no profile listener is set, so the right pane is not used and any
            // leftover fragment there is removed.
            FragmentUtils.removeFragmentById(getChildFragmentManager(), R.id.right_layout);
        }
    }

    /**
     * A null fragment blanks the title and hides both buttons. Otherwise the bar forwards clicks
     * to the fragment when it is a click listener and takes its ActionBarConfig when it provides
     * one; a null config leaves the bar unchanged.
     */
    private void applyActionBar(Fragment fragment) {
        if (fragment == null) {
            if (rightActionBar != null) {
                rightActionBar.setTitle("");
                rightActionBar.hideLeftButton();
                rightActionBar.hideRightButton();
            }
        } else {
            if (rightActionBar != null && fragment instanceof View.OnClickListener) {
                rightActionBar.setOnClickListener((View.OnClickListener) fragment);
            }

            if (fragment instanceof ActionBarProvider) {
                ActionBarConfig config = ((ActionBarProvider) fragment).getActionBarConfig(true);
                if (config != null && rightActionBar != null) {
                    rightActionBar.setActionBarConfiguration(config);
                }
            }
        }
    }

    @Override
    public void openProfile(final Bundle args) {
        ReadOnlyContactProfileFragment fragment = (ReadOnlyContactProfileFragment)
                Fragment.instantiate(getContext(), ReadOnlyContactProfileFragment.class.getName(), args);
        // The right bar is configured from the new profile fragment before the replace is issued,
        // and the args pass straight through to ReadOnlyContactProfileFragment.
        applyActionBar(fragment);
        replaceFragment(fragment, "profile", R.id.right_layout);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before onViewCreated, while the child is still null; the child then
        // starts with the container's hint set at creation.
        if (callLogsFragment != null) {
            callLogsFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
