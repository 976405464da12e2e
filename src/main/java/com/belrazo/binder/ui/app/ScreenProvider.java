/*
 * Lets the app supply its main, secondary, search, settings and profile screens, each exposed
 * through a contract type rather than a concrete fragment.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contract.IndicatorFactory;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.contract.SimpleContract;
import com.belrazo.binder.ui.contract.ToggleContract;

public interface ScreenProvider {
    SimpleContract getMainScreen();

    SimpleContract getSecondaryScreen();

    ItemListContract getSearchScreen();

    ToggleContract getSettingsScreen();

    IndicatorFactory getProfileScreen();
}
