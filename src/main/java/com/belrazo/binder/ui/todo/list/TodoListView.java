package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The to-do list, as its presenter drives it.
 */
public interface TodoListView extends ProgressView {

    void showTodos(List<Todo2> todos);

    /**
     * Marks the to-do that was opened.
     */
    void showTodo(Todo2 todo);
}
