/*
 * Presenter contract for the assignee list: bound to a Binder and an AssigneeView, plus assigning
 * a member to a to-do.
 */
package com.belrazo.binder.ui.todo.detail.a;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;

public interface AssigneePresenter extends Presenter<AssigneeView, Binder> {
    void assignTo(BinderTodo binderTodo, Member member);
}
