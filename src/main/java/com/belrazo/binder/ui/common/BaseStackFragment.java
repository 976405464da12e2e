package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * A screen that stacks its own pages, as a pane of a tablet does: pages are pushed into its
 * R.id.layout_stack and popped off again, while the screen itself stays.
 */
public class BaseStackFragment extends BaseFragment2 {
    private static final String TAG = "BaseStackFragment";

    /**
     * The screen's root view, which holds the stack.
     */
    protected View container;
    protected ActionBarView actionBar;

    /**
     * Puts the page on top of the stack.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_stack, fragment, tag);
        if (getChildFragmentManager().findFragmentById(R.id.layout_stack) != null) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the page in another container of the screen, in place of what was there.
     */
    public void replaceFragment(Fragment fragment, String tag, int containerId) {
        getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Takes the top page off the stack, back to the one under it.
     */
    public void popFragment() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }
}
