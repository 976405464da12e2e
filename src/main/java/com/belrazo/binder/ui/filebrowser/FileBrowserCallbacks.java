package com.belrazo.binder.ui.filebrowser;

/**
 * The browser that a FileBrowserManager.AuthProvider makes its file provider for; the provider
 * reports to it.
 */
public interface FileBrowserCallbacks extends FileBrowserView {
}
