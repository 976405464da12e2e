package com.belrazo.binder.ui.contract;

/**
 * The app's own services that the screens reach through AppManager.
 */
public interface BinderServiceContract extends ReviewProvider {
}
