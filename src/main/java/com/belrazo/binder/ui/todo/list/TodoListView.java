package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The to-do list, as its presenter drives it.
 */
public interface TodoListView extends ProgressView {

    void showTodos(List<AbsTodo> todos);

    /**
     * Marks the to-do that was opened.
     */
    void showTodo(AbsTodo todo);
}
