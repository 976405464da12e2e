package com.belrazo.binder.core;

/**
 * Seven callbacks; SessionListenerAdapter adds two more abstract methods on top.
 */
public interface SessionCallback {

    public void onProgress(String message, long stage, long total);

    public void onConnected();

    public void onTick(long elapsed);

    public void onJoin(String user, long time);

    public void onUserLeave(String user, long time);

    public void onLeave(long time);

    public void onDisconnected();

}
