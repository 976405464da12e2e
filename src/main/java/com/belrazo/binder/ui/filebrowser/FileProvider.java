package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A source of files for the cloud file browser: it lists folders, fetches thumbnails and
 * downloads files. Each of the three works synchronously (called on a background thread) or
 * asynchronously (reporting through its listener).
 */
public interface FileProvider {

    enum ProviderMode {
        Synchronous, Asynchronous
    }

    ProviderMode getMode();

    ProviderMode getThumbnailMode();

    ProviderMode getDownloadMode();

    void attach(Activity activity);

    void detach();

    /**
     * Lists a folder. A synchronous provider returns the entries; an asynchronous one returns
     * null and hands them to its browser.
     */
    ArrayList<FileItem> listFiles(String path, Object extra) throws LoadException;

    /**
     * Writes the thumbnail of the file to targetPath (synchronous), or fetches it and reports the
     * local path to the listener (asynchronous).
     */
    void loadThumbnail(FileItem file, String targetPath, ThumbnailListener listener) throws ThumbnailException;

    /**
     * Downloads the file to targetPath, reporting to the listener.
     */
    void download(FileItem file, String targetPath, DownloadListener listener, Bundle args) throws DownloadException;

    interface ThumbnailListener {
        void onSuccess(String fullPath, String localPath);

        void onProgress(String fullPath, long now, long total);

        void onError(String fullPath, int statusCode, String errString);
    }

    interface DownloadListener {
        void onProgress(String localPath, long now, long total);

        void onSuccess(String localPath);

        void onError(String localPath, int statusCode, String errString);
    }
}
