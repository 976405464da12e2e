/*
 * Abstract SessionCallback adding two more callbacks; concrete subclasses must implement every
 * method.
 */
package com.belrazo.binder.core;

public abstract class SessionListenerAdapter implements SessionCallback {

    public abstract void onElapsed(long position);

    public abstract void onUserTimed(String message, long param);

}
