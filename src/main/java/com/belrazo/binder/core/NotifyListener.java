package com.belrazo.binder.core;

/**
 * Returned by MeetState.getLifecycleCallback, not by getLifecycleListener; null until assigned.
 */
public interface NotifyListener {

    public void onNotify(String message);

}
