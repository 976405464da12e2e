package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends icepick.Injector.Object<T> {
    private static final icepick.Injector.Helper BUNDLE_HELPER = new icepick.Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");


    @Override
    public void restore(T target, Bundle state) {
        // A null Bundle means there is no saved state, so the fields keep whatever they already
        // hold.
        if (state == null) {
            return;
        }
        target.todoId = BUNDLE_HELPER.getString(state, "mTodoId");
        target.todoObjectId = BUNDLE_HELPER.getString(state, "mTodoObjectId");
        target.binderId = BUNDLE_HELPER.getString(state, "mBinderId");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        BUNDLE_HELPER.putString(state, "mTodoId", target.todoId);
        BUNDLE_HELPER.putString(state, "mTodoObjectId", target.todoObjectId);
        BUNDLE_HELPER.putString(state, "mBinderId", target.binderId);
    }
}
