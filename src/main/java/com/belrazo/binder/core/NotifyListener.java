package com.belrazo.binder.core;

/**
 * Returned by MeetState.getLifecycleCallback, not by getLifecycleListener; null until assigned.
 */
public interface NotifyListener {

    public void onNotify(String message);

    /**
     * The meet of the binder ended.
     */
    public void onMeetEnded(String binderId);

}
