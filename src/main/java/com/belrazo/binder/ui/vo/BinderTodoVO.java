package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Todo3;

/**
 * A to-do handed to another screen, by its object id and id.
 */
public class BinderTodoVO extends TitleSubtitle {

    public void loadFrom(Todo3 todo) {
        setTitle(todo.getObjectId());
        setSubtitle(todo.getId());
    }

    public Todo3 toEntity() {
        Todo3 item = new Todo3();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
