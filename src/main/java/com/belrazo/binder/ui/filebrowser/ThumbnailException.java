package com.belrazo.binder.ui.filebrowser;

/**
 * Checked error from FileProvider.loadThumbnail; ThumbnailLoader reports its message with status
 * -1.
 */
public class ThumbnailException extends Exception {

    public ThumbnailException() {
    }

    public ThumbnailException(String msg) {
        super(msg);
    }
}
