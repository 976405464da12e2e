package com.belrazo.binder.ui.event;

/**
 * Something that happened in a page's view, for the pager that shows it: a type code and what
 * goes with it.
 */
public class UiEvent {
    private final int type;
    /**
     * What goes with the event, by type.
     */
    public final Object data;

    public UiEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }
}
