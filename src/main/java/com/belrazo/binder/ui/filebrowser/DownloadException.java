package com.belrazo.binder.ui.filebrowser;

/**
 * Thrown by FileProvider.download when a file cannot be fetched.
 */
public class DownloadException extends Exception {

    public DownloadException() {
    }

    public DownloadException(String msg) {
        super(msg);
    }
}
