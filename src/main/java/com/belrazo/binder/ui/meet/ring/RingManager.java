package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.core.MeetSettings;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.util.Log;

/**
 * Ring Manager. To manage the ring calls and UI.
 */
public class RingManager {
    private static final String TAG = "d";
    /**
     * volatile makes double-checked locking publish a fully constructed instance to other threads.
     */
    private volatile static RingManager instance;
    /**
     * volatile so a value set on one thread is seen by readers on others. startRing never sets it.
     */
    private volatile UserBoard lastRingCall;

    private RingManager() {
    }

    /**
     * Gets the singleton instance.
     */
    public static RingManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check stops
        // two threads from both creating one.
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rings the binder.
     *
     * @param meetBinder the meet binder
     */
    public void startRing(UserBoard meetBinder) {
        // Does nothing when ring calls are disabled, when the binder is not a meet, or when the
        // user hosts the meet. UC binders get RingType.UC and all others NORMAL.
        if (!MeetSettings.getInstance().getFlags().ringCallEnabled) {
            Log.w(TAG, "startRing: ring call is disabled!");
            return;
        }

        if (meetBinder != null && meetBinder.isMeet()) {
            if (meetBinder.isOwner()) {
                Log.w(TAG, "startRing: you are meet host");
                return;
            }
            FragmentTypes.showFragment(SdkDelegate.getContext(), meetBinder,
                    meetBinder.isUcBinder() ? RingType.UC : RingType.NORMAL);
        } else {
            Log.w(TAG, "startRing: not a meet");
        }
    }

    /**
     * Gets the binder of the last ring call.
     *
     * @return the meet binder
     */
    public UserBoard getLastRingCall() {
        return lastRingCall;
    }

    /**
     * Sets the binder of the last ring call.
     *
     * @param meetBinder the meet binder
     */
    public void setLastRingCall(UserBoard meetBinder) {
        Log.i(TAG, "setLastRingCall: meet={}", meetBinder);
        this.lastRingCall = meetBinder;
    }

    /**
     * Ring Type: <br>
     * NORMAL : a normal ring call <br>
     * UC : ring call for a UC binder<br>
     */
    public enum RingType {
        NORMAL, UC
    }
}
