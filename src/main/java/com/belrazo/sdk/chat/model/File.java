package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A file in a chat.
 */
public interface File extends Parcelable {

    String getName();

    long getUpdatedTime();

    long getCreatedTime();

    /**
     * The folder that holds the file, or null when it is at the top of the chat.
     */
    Folder getParentFolder();

    /**
     * The chat that holds the file, or null when it is not known.
     */
    Chat getChat();

    /**
     * Delivers the path of the thumbnail of the file's first page.
     */
    void fetchThumbnail(ApiCallback<String> callback);
}
