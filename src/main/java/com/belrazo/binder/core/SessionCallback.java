package com.belrazo.binder.core;

/**
 * Ten callbacks; SessionListenerAdapter adds two more abstract methods on top.
 */
public interface SessionCallback {

    public void onProgress(String message, long stage, long total);

    public void onConnected();

    public void onTick(long elapsed);

    public void onJoin(String user, long time);

    public void onUserLeave(String user, long time);

    public void onLeave(long time);

    public void onDisconnected();

    /**
     * The binder has messages older than the plan lets the user see.
     *
     * @param historyMax the history the plan allows, in seconds
     */
    public void onMessageHistoryBeyondPermission(long historyMax);

    /**
     * A file was refused for its size.
     *
     * @param maxSize the largest size allowed, in bytes
     */
    public void onFileSizeLimit(String message, long maxSize);

    /**
     * A file was refused because the plan's number of files is reached.
     */
    public void onFileCountLimit();

}
