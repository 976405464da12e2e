/*
 * Lazily builds a single HomeTabs page on the first request and returns that same instance
 * afterwards, using double-checked locking.
 */
package com.belrazo.binder.ui.home;

import com.belrazo.binder.ui.app.HomeScreenProvider;
import com.belrazo.binder.ui.contract.FragmentPageSource;

public class HomeScreenProviderImpl implements HomeScreenProvider {
    private volatile FragmentPageSource homeView;

    @Override
    public FragmentPageSource getHomeScreen() {
        if (homeView == null) {
            synchronized (HomeTabs.class) {
                // Rechecked under the lock so two threads racing past the first check cannot each
                // construct one.
                if (homeView  == null) {
                    homeView = new HomeTabs();
                }
            }
        }
        return homeView;
    }
}
