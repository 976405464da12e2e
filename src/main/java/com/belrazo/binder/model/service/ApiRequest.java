package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.AbsTodo;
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
        void onAdded(List<AbsTodo> todos);

        void onUpdated(List<AbsTodo> todos);

        void onRemoved(List<AbsTodo> todos);
    }

    void bind(Binder binder, TodoListListener listener);

    void close();

    void subscribeTodos(Callback<List<AbsTodo>> callback);

    void retrieveAllTodos(Callback<List<AbsTodo>> callback);

    void createTodo(String title, String note, List<String> mentionedUserIds, Callback<BinderTodo> callback);

    void moveTodo(AbsTodo todo, AbsTodo beforeTodo, Callback<Void> callback);
}
