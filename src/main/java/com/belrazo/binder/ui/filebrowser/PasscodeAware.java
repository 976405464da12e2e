package com.belrazo.binder.ui.filebrowser;

/**
 * A file provider whose source may be locked with a passcode.
 */
public interface PasscodeAware {
    /**
     * @return true when the source has a passcode and none is known for it yet, so the user is to
     * be asked for it.
     */
    boolean isUnlocked();

    /**
     * The browser came back on screen: the provider asks for the passcode.
     */
    void onResume();
}
