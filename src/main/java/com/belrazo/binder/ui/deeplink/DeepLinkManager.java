package com.belrazo.binder.ui.deeplink;

/**
 * The share manager of the binder files screen: the same sharing of public links, kept apart
 * from the one of the flows' screens.
 */
public class DeepLinkManager extends ShareManager {
    private static DeepLinkManager instance;

    private DeepLinkManager() {
    }

    public static synchronized DeepLinkManager getInstance() {
        if (instance == null) {
            instance = new DeepLinkManager();
        }
        return instance;
    }
}
