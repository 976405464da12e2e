package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationListener extends TodoDetailFragment.EntryCallback {
    void onBinderLoaded(Binder binder);

    void onBinderSelected(UserBoard ub);

    void onTodoSelected(BinderTodo todo);
}
