/*
 * The closing screen after a document is sent: it inflates the sign_field_send layout, titles the
 * action bar Document_Sent and has one button that ends the hosting activity. It keeps no state
 * beyond the button reference, which is looked up again each time the view is created.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class SignSendFragment extends BaseFragment2 implements ActionBarProvider {
    private BrandingBgButton sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView from BaseFragment2, and onViewCreated searches it
        // for the button.
        mRootView = inflater.inflate(R.layout.sign_field_send, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton = (BrandingBgButton) mRootView.findViewById(R.id.send_finish);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the host activity through NavigationUtils rather than popping only this
                // fragment.
                NavigationUtils.finishActivity(SignSendFragment.this.getActivity());
            }
        });
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean init) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Document_Sent);
            }
        };
    }
}
