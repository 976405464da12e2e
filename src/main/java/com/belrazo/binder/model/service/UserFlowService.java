package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.UserFlow;

import java.util.List;

/**
 * Extends AsyncCallbacks so its Callback type can be used here without qualification.
 */
public interface UserFlowService extends AsyncCallbacks {
    /**
     * Receives changes pushed after subscribe, separate from the one-time list result given to the
     * subscribe callback.
     */
    interface UserFlowListener {
        void onAdded(List<UserFlow> added);

        void onUpdated(List<UserFlow> updated);

        void onDeleted(List<UserFlow> deleted);
    }

    /**
     * Set listener that will be notified by changes
     */
    public void setListener(UserFlowListener listener);

    /**
     * initialize a subscription
     * <p/>
     * two events will be sent for the result: 1) list event 2) onAdded/onUpdated/onDeleted
     */
    public void subscribe(Callback<List<UserFlow>> callback);

    /**
     * Dismiss the flow
     *
     * @param flow  The UserFlow object to be dismissed
     * @param callback   the result callback
     */
    public void dismiss(UserFlow flow, Callback<Void> callback);

    /**
     * Close this service
     */
    public void cancel();
}
