/*
 * Lets a checklist screen receive what ChecklistPresenterImpl produces: the loaded checklist with
 * its tasks, incremental task changes, a template picked on the bus, and the outcome of writes and
 * of checklist changes.
 */
package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Display contract for ChecklistPresenterImpl. showChecklistTasks receives null, null when the flow
 * has no checklist.
 */
public interface ChecklistView extends ProgressView {
    void showChecklistTasks(Checklist checklist,List<ChecklistTask> tasks);
    void onTemplateSelected(ChecklistTemplate template);
    void addTasks(List<ChecklistTask> tasks);
    void updateTasks(List<ChecklistTask> tasks);
    void removeTasks(List<ChecklistTask> tasks);
    void showEmpty();
    void showError();
    void showDeleted();
    void showUpdated();
    void showRemoved();
}
