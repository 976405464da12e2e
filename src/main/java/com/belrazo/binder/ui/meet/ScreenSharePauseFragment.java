/*
 * Shows a fixed screen-share pause layout with no behaviour of its own.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.sdk.R;

public class ScreenSharePauseFragment extends BaseFragment2 {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in mRootView, a field inherited from BaseFragment2.
        mRootView = inflater.inflate(R.layout.fragment_screen_share_pause, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Nothing to bind, so only the base behaviour runs.
        super.onViewCreated(view, savedInstanceState);
    }
}
