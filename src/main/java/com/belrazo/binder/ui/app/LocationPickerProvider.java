package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.contract.LocationPickerPresenter;

/**
 * Supplies the map that places are picked on, from the map package that the app is built with.
 */
public interface LocationPickerProvider {
    LocationPickerPresenter getProvider();
}
