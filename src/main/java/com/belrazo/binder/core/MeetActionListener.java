/*
 * Callback receiving an action type with a message, or a message alone.
 */
package com.belrazo.binder.core;

public interface MeetActionListener {

    public void onAction(int actionType, String message);

    public void onMessage(String message);

}
