/*
 * Carries a UserTeam's object id as the title and its id as the subtitle, and toEntity rebuilds a
 * new UserTeam from those two; IndexedItem.toListItem uses this class for UserTeam values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserTeam;

/**
 * 组条目对象
 *
 */
public class GroupItemVo extends TitleSubtitle {
	/**
	 * 将群组对象转换为实体对象
	 */
    public UserTeam toEntity() {
        UserTeam item = new UserTeam();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }

	public void loadFrom(UserTeam group) {
		setTitle(group.getObjectId());
		setSubtitle(group.getId());
	}
}
