package com.belrazo.binder.ui.app;

/**
 * Implemented by objects that hand out their DataProvider to callers.
 */
public interface ProviderOwner {
    DataProvider getProvider();
}
