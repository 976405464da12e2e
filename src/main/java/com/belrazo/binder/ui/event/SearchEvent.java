package com.belrazo.binder.ui.event;

/**
 * A search typed into the search of one binder.
 */
public class SearchEvent {
    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
