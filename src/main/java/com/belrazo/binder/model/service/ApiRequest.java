package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Todo3;

import java.util.List;

/**
 * The to-dos of one binder, kept up to date by their subscription; pushed changes go to the
 * TodoListListener given to bind.
 */
public interface ApiRequest extends ApiCallbacks {

    /**
     * Receives the changes of the subscribed to-dos.
     */
    interface TodoListListener {
        void onAdded(List<Todo2> todos);

        void onUpdated(List<Todo2> todos);

        void onRemoved(List<Todo2> todos);
    }

    void bind(Binder binder, TodoListListener listener);

    void close();

    void subscribeTodos(Callback<List<Todo2>> callback);

    void retrieveAllTodos(Callback<List<Todo2>> callback);

    void createTodo(String title, String note, List<String> mentionedUserIds, Callback<Todo3> callback);

    void moveTodo(Todo2 todo, Todo2 beforeTodo, Callback<Void> callback);
}
