/*
 * Contacts screen built on MyContactsFragment with its own action bar: the title reads Contacts,
 * the left button is hidden and a Close text button appears on the right. A click that reaches
 * onClick from that right text button finishes the hosting activity; other views are ignored.
 */
package com.belrazo.binder.ui.contacts;

import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class ContactsFragment extends MyContactsFragment implements View.OnClickListener, ActionBarProvider {

    @Override
    public ActionBarConfig getActionBarConfig(boolean enableCustomMode) {
        ActionBarConfig config = new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Contacts);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };

        return config;
    }

    /*
     * Closes the page when the right text button is clicked
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text){
            NavigationUtils.finishActivity(getActivity());
        }
    }
}
