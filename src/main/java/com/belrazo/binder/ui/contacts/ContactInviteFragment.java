/*
 * Turns on show-all for the inherited presenter, accepts an action bar supplied from outside, and
 * finishes the host activity when contacts close. The title update also sets that bar's buttons.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactInviteFragment extends ContactsListFragment {

    private final static String TAG = ContactInviteFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setShowAll(true);
    }

    public void setActionBarView(final ActionBarView actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void closeContacts() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    protected void updateTitle(String title, boolean selectMode) {
        super.updateTitle(title, selectMode);
        // Skipped until an action bar has been supplied; the inherited title update still runs.
        // Select mode gets a right Cancel button, otherwise a left Back button.
        if (actionBar != null) {
            if (selectMode) {
                actionBar.showRightTextButton(R.string.Cancel);
            } else {
                actionBar.showLeftBackButton(R.string.Back);
            }
        }
    }
}
