package com.belrazo.binder.ui.filebrowser;

/**
 * Checked error from FileProvider.listFiles; FolderLoader passes its message to onLoadError.
 */
public class LoadException extends Exception {

    public LoadException() {
    }

    public LoadException(String msg) {
        super(msg);
    }
}
