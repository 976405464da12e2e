/*
 * Carries a Workflow's object id as the title and its id as the subtitle, and toEntity rebuilds a
 * new Workflow from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Workflow;

/**
 * 工作流对象
 */
public class TagItemVo extends TitleSubtitle {
	/**
	 * 将工作流信息载入当前条目类中
	 * @param mox
	 */
	public void loadFrom(Workflow mox) {
		setTitle(mox.getObjectId());
		setSubtitle(mox.getId());
	}
	/**
	 * 将当前条目对象转换为工作流实体对象
	 */
	public Workflow toEntity() {
		Workflow item = new Workflow();
		item.setObjectId(getTitle());
		item.setId(getSubtitle());
		return item;
	}
}
