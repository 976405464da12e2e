/*
 * Holds a second Otto Bus, separate from BusHolder's and usable from any thread; getBus and
 * getInstance return the same instance.
 */
package com.belrazo.binder.ui.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
  private static final Bus bus = new Bus(ThreadEnforcer.ANY);

  public static Bus getBus() {
    return bus;
  }

  public static Bus getInstance() {
    return bus;
  }
}
