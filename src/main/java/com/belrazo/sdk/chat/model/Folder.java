package com.belrazo.sdk.chat.model;

/**
 * A folder of files in a chat.
 */
public interface Folder {

    String getName();
}
