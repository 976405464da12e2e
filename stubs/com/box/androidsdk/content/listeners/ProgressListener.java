package com.box.androidsdk.content.listeners;

/**
 * Stand-in for the Box SDK's ProgressListener.
 */
public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
