/*
 * Display side of the assignee screen; receives the built member list to show.
 */
package com.belrazo.binder.ui.todo.detail.a;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface AssigneeView extends ProgressView {
    void setAssignees(List<Member> list);
}
