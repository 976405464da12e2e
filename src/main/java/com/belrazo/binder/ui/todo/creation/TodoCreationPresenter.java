/*
 * Contract for adding a to-do with mentioned names and for reporting whether the bound binder is
 * active.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface TodoCreationPresenter extends Presenter<TodoCreationView, UserBoard> {
    void addTodo(String message, List<String> metions);

    boolean isLoading();
}
