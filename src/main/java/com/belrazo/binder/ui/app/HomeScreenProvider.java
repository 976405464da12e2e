/*
 * Lets the app plug in the home screen as a FragmentPageSource; AppManager builds
 * HomeScreenProviderImpl when none is set.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contract.FragmentPageSource;

public interface HomeScreenProvider {
    FragmentPageSource getHomeScreen();
}
