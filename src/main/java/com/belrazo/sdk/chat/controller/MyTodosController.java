package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;

/**
 * Shows the to-dos of the current user across chats.
 */
public interface MyTodosController {

    Fragment createMyTodosFragment();

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void cleanup();
}
