package com.belrazo.binder.ui.filebrowser;

import java.util.ArrayList;

/**
 * The browser screen as an asynchronous file provider reports to it: the provider lists a folder,
 * asks for a passcode, or closes the browser once an entry is chosen.
 */
public interface FileBrowserView {
    void setLoading(boolean loading);

    void showItems(ArrayList<FileItem> items);

    void showError(String message);

    /**
     * The source is locked until the passcode that the provider asks for reaches it.
     */
    void showPasscodePrompt();

    void hideProgress();

    void closeBrowser();
}
