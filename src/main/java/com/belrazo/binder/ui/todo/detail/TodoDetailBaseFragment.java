package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.util.Log;

public class TodoDetailBaseFragment<P extends Presenter> extends PresenterFragment<P> {
    private static final String TAG;
    protected String todoId;
    protected String todoObjectId;
    protected String binderId;
    protected BinderTodo todoEntity;
    protected Binder binder;
    protected boolean canWrite;

    static {
        TAG = "e";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since getArguments() is used unchecked. A
        // missing key leaves the matching id null.
        this.todoId = this.getArguments().getString("todo_id");
        this.todoObjectId = this.getArguments().getString("todo_object_id");
        this.binderId = this.getArguments().getString("binder_id");
        this.todoEntity = new BinderTodo();
        this.todoEntity.setId(this.todoId);
        this.todoEntity.setObjectId(this.todoObjectId);
        this.binder = new Binder();
        this.binder.setObjectId(this.binderId);
        this.canWrite = this.binder.isLocked();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", this.todoId, this.todoObjectId, this.binderId, this.canWrite);
    }
}
