package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.base.ProgressView;

/**
 * Abstraction for the ring view.
 */
public interface RingView extends ProgressView {
    void onRosterEnter();
    void onMeetJoined();
    void onMeetEnded();
    /**
     * Also used to close the ring screen on decline or when the ringing binder is deleted.
     */
    void onRingTimeout();
    void onJoinRequired(Binder binder, String binderId);
    void onAlreadyJoined(Binder binder);
}
