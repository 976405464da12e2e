package com.belrazo.sdk.chat.controller;

/**
 * Opens a file of a chat in the app's own viewer.
 */
public interface FileController {

    /**
     * Opens a plain file; does nothing for a file to sign.
     */
    void startFileActivity();

    /**
     * Opens a file to sign; does nothing for a plain file.
     */
    void startSignFileActivity();

    void cleanup();
}
