package com.belrazo.binder.ui.location.tencent.map;

import com.belrazo.binder.ui.app.LocationPickerProvider;
import com.belrazo.binder.ui.contract.LocationPickerPresenter;

/**
 * Picks places on the Tencent map: the map package that an app built for it sets on the SDK
 * delegate in place of the default Google map.
 */
public class TencentLocationProvider implements LocationPickerProvider {
    private static final String TAG = "TencentLocationProvider";

    private LocationPickerPresenter provider;

    /**
     * Created on the first call and reused after that.
     */
    @Override
    public synchronized LocationPickerPresenter getProvider() {
        if (provider == null) {
            provider = new LocationServiceProviderImpl();
        }
        return provider;
    }
}
