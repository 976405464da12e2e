/*
 * Callbacks signalling when a connection opens, closes or fails.
 */
package com.belrazo.meetsdk.session;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError();
}
