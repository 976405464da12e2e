package com.belrazo.isdk.core;

/**
 * Keeps the database passwords of the SDK core in the system's key store; the core asks for them
 * through MxBinderSdkCoreWrapper.
 */
public interface KeyChainStore {
    /**
     * @return the pass stored for the database uid, or "" when there is none
     */
    String getDBPassFromKeyChain(String uid);

    boolean setDBPassToKeyChain(String uid, String pass);

    boolean removeDBPassFromKeyChain(String uid);
}
