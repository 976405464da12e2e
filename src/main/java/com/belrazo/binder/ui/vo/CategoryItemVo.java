/*
 * Carries a BoardCategory's object id as the title and its id as the subtitle, and toEntity
 * rebuilds a category from those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardCategory;

/**
 * 分组条目对象
 *
 */
public class CategoryItemVo extends TitleSubtitle {

	public void loadFrom(BoardCategory category) {
		setTitle(category.getObjectId());
		setSubtitle(category.getId());
	}

    public BoardCategory toEntity() {
        BoardCategory item = new BoardCategory();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }

    /**
     * Builds a fresh BoardCategory on every call, so two calls never return the same object.
     */
    public BoardCategory getCategory() {
        return toEntity();
    }
}
