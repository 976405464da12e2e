/*
 * Carries a BoardMember's object id as the title and its id as the subtitle. toEntity rebuilds a
 * new BoardMember from those two values and nothing else.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BoardMember;

/**
 * 组成员对象
 */
public class TodoItemVo extends TitleSubtitle {
	/**
	 * 将成员信息进行信息载入
	 * @param member
	 */
	public void loadFrom(BoardMember member) {
		setTitle(member.getObjectId());
		setSubtitle(member.getId());
	}
	/**
	 * 获取成员实体对象BoardMember
	 */
    public BoardMember toEntity() {
        BoardMember item = new BoardMember();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }
}
