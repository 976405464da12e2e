package com.belrazo.binder.ui.event;

/**
 * A search typed into the global search, which its result lists subscribe to.
 */
public class SubscribeEvent {
    private final String keyword;

    public SubscribeEvent(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The words searched for, which the binder list searches binders by.
     */
    public String getBinder() {
        return keyword;
    }
}
