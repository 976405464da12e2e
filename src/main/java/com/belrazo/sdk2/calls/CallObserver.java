package com.belrazo.sdk2.calls;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * Watches the user's calls as the call log reports them.
 */
public interface CallObserver {

    /**
     * Told of calls that start ringing for the user, and of calls whose state changes.
     */
    interface Listener {
        void onIncomingCalls(List<Call> calls);

        void onCallsUpdated(List<Call> calls);
    }
}
