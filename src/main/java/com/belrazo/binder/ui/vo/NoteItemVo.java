package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed;

/**
 * 笔记条目对象
 *
 */
public class NoteItemVo extends TitleSubtitle {

	public void loadFrom(Feed note) {
		setTitle(note.getObjectId());
		setSubtitle(note.getId());
	}

    /**
     * Rebuilds a feed with only the ids that loadFrom captured.
     */
    public Feed toEntity() {
        Feed item = new Feed();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }

    /**
     * The binder of the message, by its id.
     */
    public void setBinderId(String binderId) {
        setTitle(binderId);
    }

    /**
     * The message, by its id.
     */
    public void setFeedId(String feedId) {
        setSubtitle(feedId);
    }
}
