package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

/**
 * A to-do handed to another screen, by its object id and id.
 */
public class BinderTodoVO extends TitleSubtitle {

    public void loadFrom(BinderTodo todo) {
        setTitle(todo.getObjectId());
        setSubtitle(todo.getId());
    }

    public BinderTodo toEntity() {
        BinderTodo item = new BinderTodo();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
