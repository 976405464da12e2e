package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;

/**
 * What the SDK offers a host app once a user is linked; ChatClient hands it out.
 */
public class ChatClientDelegate {
    private final AppearanceManager appearanceManager = new AppearanceManager();

    /**
     * How the host app wants the chat and meet screens to look.
     */
    public AppearanceManager getAppearanceManager() {
        return appearanceManager;
    }
}
