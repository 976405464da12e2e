package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * What the to-do list asks of its presenter.
 */
public interface TodoListActions extends Presenter<TodoListView, UserBoard> {

    /**
     * The user dragged fromTodo before toTodo; toTodo is null at the end of the list.
     */
    void onTodoMoved(Todo2 fromTodo, Todo2 toTodo);

    /**
     * Whether the list offers its filter.
     */
    boolean isFilterEnabled();

    void completeTodo(Todo2 todo, boolean isCompleted);

    void flagTodo(Todo2 todo, boolean isFlagged);

    void openTodo(Todo2 todo);
}
