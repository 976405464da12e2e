/*
 * Callback pair invoked with no arguments, once on start and once on stop.
 */
package com.belrazo.binder.core;

public interface LifecycleListener {

    void onStart();

    void onStop();

}
