package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.util.Log;

public class TodoDetailLegacyFragment<P extends Presenter> extends PresenterSupportFragment<P> {
    private static final String TAG = "f";

    protected String todoId;
    protected String todoObjectId;
    protected String binderId;

    protected BinderTodo todoEntity;
    protected Binder binder;
    protected boolean canWrite;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be set before onCreate runs. A missing key gives a null id.
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");

        todoEntity = new BinderTodo();
        todoEntity.setId(todoId);
        todoEntity.setObjectId(todoObjectId);

        binder = new Binder();
        binder.setObjectId(binderId);
        canWrite = binder.isLocked();

        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", todoId, todoObjectId, binderId, canWrite);
    }
}
