package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.todo2.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class TodoControllerImpl implements TodoController {

    private final static String TAG = "TodoControllerImpl";

    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
        if (todo.getChat() != null) {
            ActionListenerManager.getInstance().putObject(todo.getChat().getId(), "TodoController", this);
        }
    }

    @Override
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        Log.i(TAG, "createTodoDetailFragment() called with actionListener = {}", actionListener);

        if (todo == null) {
            return null;
        }

        AbsTodo todoItem = ((TodoImpl) todo).getAbsTodo();

        // Any entity that is not a BinderTodo goes to the flow branch, null included, because
        // instanceof is false for null. A null entity then reaches the null check in
        // createBinderFlowFragment and yields a null fragment.
        if (todoItem instanceof BinderTodo) {
            return createBinderTodoFragment((BinderTodo) todoItem);
        } else {
            return createBinderFlowFragment((BinderFlow) todoItem);
        }
    }

    @Override
    public void cleanup() {
        // getChat looks the binder up again here, so removal is skipped if the binder is no longer
        // found at cleanup time.
        if (todo.getChat() != null) {
            ActionListenerManager.getInstance().removeObject(todo.getChat().getId(), "TodoController");
        }
    }

    private Fragment createBinderTodoFragment(BinderTodo todoItem) {
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.loadFrom(todoItem);
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        TodoDetailFragment todoFragment = new TodoDetailFragment();
        todoFragment.setArguments(args);
        return todoFragment;
    }

    private Fragment createBinderFlowFragment(BinderFlow flow) {
        Log.i(TAG, "navigateToFlow");

        String clsName = null;

        if (flow == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return null;
        }

        // pick the detail screen by the flow's object type
        switch (flow.getBaseObjectType()) {
            case 0:
                clsName = TodoDetailsFragment.class.getName();
                break;
            case 40:
                clsName = TodoDetailFragment.class.getName();
                break;
            default:
                Log.w(TAG, "navigateToFlow: unsupported base object type {}", flow.getBaseObjectType());
                return null;
        }

        Bundle args = new Bundle();
        BinderFlowVO vo = new BinderFlowVO();
        vo.loadFrom(flow);

        // The flow screen opens without the keyboard and with the flag set to clear focus from its
        // edit text.
        args.putBoolean("arg_flow_detail_show_keyboard", false);
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);

        // The fragment class is resolved by the name chosen above and created with the SDK
        // context, with args already attached.
        return Fragment.instantiate(SdkDelegate.getContext(), clsName, args);
    }
}
