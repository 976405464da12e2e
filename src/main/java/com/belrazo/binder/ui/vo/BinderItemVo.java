/*
 * Carries a UserBoard's object id as the title and its id as the subtitle, and toEntity rebuilds a
 * new UserBoard from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBoard;

/**
 * 聊天箱条目对象
 *
 */
public class BinderItemVo extends TitleSubtitle {

	public void loadFrom(UserBoard board) {
		setTitle(board.getObjectId());
		setSubtitle(board.getId());
	}

    public UserBoard toEntity() {
        UserBoard item = new UserBoard();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
