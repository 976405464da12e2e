package com.belrazo.binder.model.service;

/**
 * The services that report asynchronously extend it; its Callback is ApiCallbacks.Callback, so a
 * caller's callback fits either kind of service.
 */
public interface AsyncCallbacks extends ApiCallbacks {
}
