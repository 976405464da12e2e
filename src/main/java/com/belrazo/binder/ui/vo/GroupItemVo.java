package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Team3;

/**
 * 组条目对象
 *
 */
public class GroupItemVo extends TitleSubtitle {
	/**
	 * 将群组对象转换为实体对象
	 */
    public Team3 toEntity() {
        // The new group carries only the two ids. Its name and other fields stay unset.
        Team3 item = new Team3();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }

	public void loadFrom(Team3 group) {
		setTitle(group.getObjectId());
		setSubtitle(group.getId());
	}
}
