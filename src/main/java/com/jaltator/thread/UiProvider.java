/*
 * Fills the screen slots of ScreenProvider, and BelrazoApplication installs one instance through
 * setMeetSdkDelegate. The secondary, search and settings slots get MobileContactsItem,
 * FileImportEntries and FcmRegistrationHandler. Anyone asking for the main or profile slot gets no
 * object.
 */
package com.jaltator.thread;

import com.belrazo.binder.FcmRegistrationHandler;
import com.belrazo.binder.FileImportEntries;
import com.belrazo.binder.ui.app.ScreenProvider;
import com.belrazo.binder.ui.contract.IndicatorFactory;
import com.belrazo.binder.ui.contract.ItemListContract;
import com.belrazo.binder.ui.contract.MobileContactsItem;
import com.belrazo.binder.ui.contract.SimpleContract;
import com.belrazo.binder.ui.contract.ToggleContract;

/**
 * getMainScreen() and getProfileScreen() always return null, and every other getter returns a new
 * instance on each call.
 */
public class UiProvider implements ScreenProvider {
    @Override
    public SimpleContract getSecondaryScreen() {
        return new MobileContactsItem();
    }

    @Override
    public ItemListContract getSearchScreen() {
        return new FileImportEntries();
    }

    @Override
    public ToggleContract getSettingsScreen() {
        return new FcmRegistrationHandler();
    }

    @Override
    public SimpleContract getMainScreen() {
        return null;
    }

    @Override
    public IndicatorFactory getProfileScreen() {
        return null;
    }
}
