/*
 * Carries a BinderPage's object id as the title and its id as the subtitle, and toEntity rebuilds
 * a new BinderPage from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * 任务对象，从文档页中获取
 */
public class TaskItemVo extends TitleSubtitle {

	public void loadFrom(BinderPage page) {
		setTitle(page.getObjectId());
		setSubtitle(page.getId());
	}
	/**
	 * 获取当前文档页的实体对象
	 */
    public BinderPage toEntity() {
    	BinderPage item = new BinderPage();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
