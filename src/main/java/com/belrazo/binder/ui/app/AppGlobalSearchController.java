/*
 * Supplies the SDK global search controller with this app's member search screen; each call
 * returns a new SearchMemberTabsFragment.
 */
package com.belrazo.binder.ui.app;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.SearchMemberTabsFragment;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;

public class AppGlobalSearchController extends GlobalSearchControllerImpl {
    private static final String TAG = "o";

    @Override
    public Fragment createSearchFragment() {
        return new SearchMemberTabsFragment();
    }
}
