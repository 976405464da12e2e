/*
 * Carries a BinderFlow's object id as the title and its id as the subtitle, and toEntity rebuilds
 * a new BinderFlow from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

/**
 * 文件对象
 */
public class FileItemVo extends TitleSubtitle {

	/**
	 * 微文件对象载入当前条目类中
	 * @param flow
	 */
	public void loadFrom(BinderFlow flow) {
		setTitle(flow.getObjectId());
		setSubtitle(flow.getId());
	}
	/**
	 * 当前对象转换为微文件实体对象
	 */
	public BinderFlow toEntity() {
		BinderFlow item = new BinderFlow();
		item.setObjectId(getTitle());
		item.setId(getSubtitle());
		return item;
	}
	
}
