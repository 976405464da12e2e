/*
 * Carries a BinderTodo's object id as the title and its id as the subtitle, and toEntity rebuilds
 * a new BinderTodo from just those two values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

/**
 * 任务成员对象
 *
 */
public class MemberItemVo extends TitleSubtitle {

	public void loadFrom(BinderTodo todo) {
		setTitle(todo.getObjectId());
		setSubtitle(todo.getId());
	}
	
	public BinderTodo toEntity() {
	    BinderTodo todo = new BinderTodo();
	    todo.setObjectId(getTitle());
	    todo.setId(getSubtitle());
	    return todo;
	}
}
