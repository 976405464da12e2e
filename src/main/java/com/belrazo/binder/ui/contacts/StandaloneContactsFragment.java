/*
 * A contacts screen that runs in its own activity. Its action bar shows the Contacts title, no
 * left button and a Close text button, and clicking that button finishes the hosting activity.
 * onCreate sets the window's soft keyboard to start hidden, and isBotsEnabled always returns true.
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class StandaloneContactsFragment extends MyContactsFragment implements ActionBarProvider {
    private final static String TAG_CONTACTS = "l";

    @Override
    public ActionBarConfig getActionBarConfig(boolean becomeVisible) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contacts);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View button) {
        // Clicks from any other view are ignored in this override.
        if (button.getId() == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate and acts on the hosting activity's window, so it
        // applies to the whole activity, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean isBotsEnabled() {
        return true;
    }
}
