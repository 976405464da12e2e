/*
 * Callback receiving an event identified only by its type string.
 */
package com.belrazo.binder.core;

public interface MeetEventListener {

    public void onEvent(String type);

}
