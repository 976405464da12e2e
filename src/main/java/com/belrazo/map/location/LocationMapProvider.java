/*
 * Lazily creates a single LocationMapPresenter and hands back that same instance from every
 * getProvider call.
 */
package com.belrazo.map.location;

import com.belrazo.binder.ui.app.LocationPickerProvider;
import com.belrazo.binder.ui.contract.LocationPickerPresenter;
import com.belrazo.binder.ui.location.map.LocationMapPresenter;

public class LocationMapProvider implements LocationPickerProvider {
    private volatile LocationPickerPresenter provider;

    @Override
    public LocationPickerPresenter getProvider() {
        // The volatile field and the second null check inside the lock ensure that two racing
        // threads create only one presenter.
        if (provider == null) {
            synchronized (LocationMapPresenter.class) {
                if (provider == null) {
                    provider = new LocationMapPresenter();
                }
            }
        }
        return provider;
    }
}
