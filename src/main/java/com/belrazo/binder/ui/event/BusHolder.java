/*
 * Holds one application-wide Otto Bus that accepts register and post calls from any thread.
 */
package com.belrazo.binder.ui.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusHolder {
    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return bus;
    }
}
