package com.belrazo.sdk.chat.model;

import java.util.List;

/**
 * Files that the user picked for upload into a chat, handed to the host app's listener.
 */
public class UploadFilesData {

    /**
     * The size of what the chat already holds.
     */
    private final long chatTotalSize;
    private final List<String> filePaths;

    public UploadFilesData(long chatTotalSize, List<String> filePaths) {
        this.chatTotalSize = chatTotalSize;
        this.filePaths = filePaths;
    }

    public long getChatTotalSize() {
        return chatTotalSize;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }
}
