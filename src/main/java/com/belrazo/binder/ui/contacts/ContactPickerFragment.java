/*
 * Contact list variant whose back action finishes the whole activity instead of popping a
 * fragment, and whose window pans rather than resizes when the keyboard opens.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.view.WindowManager;

import com.belrazo.binder.ui.util.NavigationUtils;

public class ContactPickerFragment extends ContactListFragment {

    private final static String TAG = ContactPickerFragment.class.getSimpleName();

    @Override
    protected void goBack() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
