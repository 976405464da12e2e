/*
 * Supplies a feed adapter with title and subtitle text for each feed, an enabled and a selectable
 * state, and a tag.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Feed;

/**
 * for callback of FeedAdapter
 */
public interface FeedCallback {

    String getTitle(Feed comment);

    String getSubtitle(Feed comment);

    boolean isEnabled();

    String getTag();

    boolean isSelectable();
}
