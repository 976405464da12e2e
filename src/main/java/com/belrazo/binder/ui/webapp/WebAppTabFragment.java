/*
 * Tab variant of the page fragment. It can hide the action-bar back button or show it with text,
 * and it opens bridged URLs as a portal page, whose back action returns to this tab in
 * WebAppActivity.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.util.Log;

public class WebAppTabFragment extends WebAppPageFragment {

    private static final String TAG = "c";

    public void hideActionBarBack() {
        Log.d(TAG, "hideActionBarBack: " + this);
        actionBar.hideLeftButton();
    }

    public void showActionBarBackWithText(String text) {
        Log.d(TAG, "showActionBarBackWithText: " + this);
        actionBar.showLeftBackButton(text);
    }

    /**
     * Unlike WebAppFragment, this does not check visibility and always starts the portal page.
     */
    @Override
    public void openNewUrl(String url, String title) {
        WebAppActivity.startPortal(getActivity(), url, title);
    }
}
