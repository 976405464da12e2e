package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

/**
 * Save and restore each call the base class, save before writing its fields and restore after
 * reading them.
 */
public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends a.b_2.b_3<T> {
    private static final a.b_2.a_2 BUNDLE_HELPER = new a.b_2.a_2("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");


    @Override
    public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        // These keys must match the ones written in save() exactly, or the saved values are not
        // found.
        target.todoId = BUNDLE_HELPER.b(state, "mTodoId");
        target.todoObjectId = BUNDLE_HELPER.b(state, "mTodoObjectId");
        target.binderId = BUNDLE_HELPER.b(state, "mBinderId");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        BUNDLE_HELPER.a(state, "mTodoId", target.todoId);
        BUNDLE_HELPER.a(state, "mTodoObjectId", target.todoObjectId);
        BUNDLE_HELPER.a(state, "mBinderId", target.binderId);
    }
}
