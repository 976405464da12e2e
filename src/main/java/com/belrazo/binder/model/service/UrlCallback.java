package com.belrazo.binder.model.service;

/**
 * Receives the public URLs of a file, page, folder or recording: the view URL, the picture URL
 * and the download URL (either of the last two may be null), or the error.
 */
public interface UrlCallback {
    void onUrlReady(String viewUrl, String pictureUrl, String downloadUrl);

    void onError(int errorCode, String message);
}
