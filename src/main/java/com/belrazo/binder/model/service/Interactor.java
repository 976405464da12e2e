package com.belrazo.binder.model.service;

/**
 * The interactors' side of the callbacks; its Callback is ApiCallbacks.Callback.
 */
public interface Interactor extends ApiCallbacks {
}
