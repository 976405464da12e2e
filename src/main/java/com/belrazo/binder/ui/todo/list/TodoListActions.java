package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * What the to-do list asks of its presenter.
 */
public interface TodoListActions extends Presenter<TodoListView, UserBoard> {

    /**
     * The user dragged fromTodo before toTodo; toTodo is null at the end of the list.
     */
    void onTodoMoved(AbsTodo fromTodo, AbsTodo toTodo);

    /**
     * Whether the list offers its filter.
     */
    boolean isFilterEnabled();

    void completeTodo(AbsTodo todo, boolean isCompleted);

    void flagTodo(AbsTodo todo, boolean isFlagged);

    void openTodo(AbsTodo todo);
}
