package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * The texts of a timeline row.
 */
public interface TimelineItemFormatter {

    String getTitle(UserBoard item);

    /**
     * @return the time that the row shows: a meet's start, else the binder's latest activity
     */
    long getTime(UserBoard item);

    /**
     * The title of a meet that has none of its own.
     */
    String getMeetTitle(UserBoard item);

    String getSubtitle(UserBoard item);
}
