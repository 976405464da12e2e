package com.belrazo.binder.model.factory;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;

/**
 * Makes the to-do entity for the todo_type of a to-do: a classic to-do ("old_todo", or no type)
 * is a {@link BinderTodo}, any other type belongs to a flow and is a {@link BinderFlow}.
 */
public class TodoFactory {

    public static final String TYPE_OLD_TODO = "old_todo";

    private TodoFactory() {
    }

    /**
     * Creates an empty to-do of the kind the type names; the caller sets its id and object id.
     *
     * @param todoType the todo_type property of the to-do, may be null
     * @return a new to-do
     */
    public static AbsTodo create(String todoType) {
        if (todoType == null || todoType.isEmpty() || TYPE_OLD_TODO.equals(todoType)) {
            return new BinderTodo();
        }
        return new BinderFlow();
    }
}
