package com.belrazo.binder.model.service;

/**
 * The model's side of the callbacks; its Callback is ApiCallbacks.Callback.
 */
public interface ModelApi extends ApiCallbacks {
}
