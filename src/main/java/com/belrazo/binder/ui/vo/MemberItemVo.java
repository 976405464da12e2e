package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Todo3;

/**
 * 任务成员对象
 *
 */
public class MemberItemVo extends TitleSubtitle {

	public void loadFrom(Todo3 todo) {
		setTitle(todo.getObjectId());
		setSubtitle(todo.getId());
	}
	
	public Todo3 toEntity() {
	    Todo3 todo = new Todo3();
	    todo.setObjectId(getTitle());
	    todo.setId(getSubtitle());
	    return todo;
	}
}
