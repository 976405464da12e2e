package com.belrazo.sdk.common;

/**
 * Set by the host app on a controller or session to be told of an event.
 *
 * @param <T> the type of the event's value
 */
public interface EventListener<T> {

    void onEvent(T value);
}
