package com.belrazo.binder.ui.event;

/**
 * Posted by the global search for each search typed; it reaches the subscribers of
 * SubscribeEvent.
 */
public class GlobalSearchEvent extends SubscribeEvent {

    public GlobalSearchEvent(String keyword) {
        super(keyword);
    }
}
