package com.belrazo.binder.ui.meet.participant;

/**
 * The shape of one section of a sectioned list: whether it has a header and a footer row, and how
 * many child rows come between them.
 */
public class ParticipantSection {
    private final boolean header;
    private final boolean footer;
    private final int childCount;

    public ParticipantSection(boolean header, boolean footer, int childCount) {
        this.header = header;
        this.footer = footer;
        this.childCount = childCount;
    }

    public boolean hasHeader() {
        return header;
    }

    public boolean hasFooter() {
        return footer;
    }

    public int getChildCount() {
        return childCount;
    }
}
