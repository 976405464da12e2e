/*
 * Reuses the settings screen as a More screen, inflating its own navigation bar from a stub with a
 * title and neither side button.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.ActionBarView;

public  class MoreFragment extends SettingsFragment {
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // A ViewStub can be inflated only once, so this depends on onCreateViewLazy running once
        // per created view.
        ViewStub stub = (ViewStub) findViewById(R.id.stub_navbar);
        ActionBarView toolbar = (ActionBarView) stub.inflate();
        toolbar.setTitle(R.string._More);
        toolbar.hideLeftButton();
        toolbar.hideRightButton();
    }
}
