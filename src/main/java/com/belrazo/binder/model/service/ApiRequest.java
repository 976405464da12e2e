package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.BaseTodo;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;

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
        void onAdded(List<BaseTodo> todos);

        void onUpdated(List<BaseTodo> todos);

        void onRemoved(List<BaseTodo> todos);
    }

    void bind(Binder binder, TodoListListener listener);

    void close();

    void subscribeTodos(Callback<List<BaseTodo>> callback);

    void retrieveAllTodos(Callback<List<BaseTodo>> callback);

    void createTodo(String title, String note, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    void moveTodo(BaseTodo todo, BaseTodo beforeTodo, Callback<Void> callback);
}
