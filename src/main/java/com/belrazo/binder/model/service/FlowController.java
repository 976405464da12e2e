package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowActivity;
import com.belrazo.binder.model.entity.FlowChecklist;
import com.belrazo.binder.model.entity.FlowComment;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * One flow: its events, references, activities, checklists, checklist tasks and checklist
 * templates, kept up to date by their subscriptions. Pushed changes go to the listeners given to
 * initialize; requests report through Callback.
 */
public interface FlowController extends ApiCallbacks {

    /**
     * Receives the flow's own events and the changes of its references.
     */
    interface FlowListener {
        void onFlowUpdated();

        void onFlowDeleted();

        void onTodoUpdated();

        void onReferencesAdded(List<FlowReference> references);

        void onReferencesUpdated(List<FlowReference> references);

        void onReferencesDeleted(List<FlowReference> references);
    }

    /**
     * Receives the changes of the flow's activities.
     */
    interface ActivityListener {
        void onActivitiesAdded(List<FlowActivity> activities);

        void onActivitiesUpdated(List<FlowActivity> activities);

        void onActivitiesDeleted(List<FlowActivity> activities);
    }

    /**
     * Receives the changes of the flow's checklists.
     */
    interface ChecklistListener {
        void onChecklistsAdded(List<FlowChecklist> checklists);

        void onChecklistsUpdated(List<FlowChecklist> checklists);

        void onChecklistsDeleted(List<FlowChecklist> checklists);
    }

    /**
     * Receives the changes of the tasks of the subscribed checklist.
     */
    interface ChecklistTaskListener {
        void onChecklistTasksAdded(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }

    void initialize(BinderFlow flow, FlowListener flowListener, ActivityListener listener2, ChecklistListener listener3, ChecklistTaskListener listener4);

    void subscribeFlow(Callback<Void> callback);

    void subscribeReferences2(Callback<List<FlowReference>> callback);

    void subscribeActivities2(Callback<List<FlowActivity>> callback);

    void subscribeChecklists2(Callback<List<FlowChecklist>> callback);

    void subscribeChecklistTasks(FlowChecklist checklist, Callback<List<ChecklistTask>> callback);

    void subscribeChecklistTemplates2(Callback<List<ChecklistTemplate>> callback);

    void createChecklistTemplate(String name, String[] subTasks, Callback<Void> callback);

    void updateTextMessage(FlowComment comment, String text, String richText, List<String> attendeeIds, Callback<Void> callback);

    void deleteTextMessage(FlowComment comment, Callback<Void> callback);

    void setBookmarked(boolean bookmarked, Callback<Void> callback);

    void setDueDate(long dueTime, Callback<Void> callback);

    void makeTodo(boolean isTodo, String name, List<String> attendeeIds, Callback<Void> callback);

    void updateFlowInfo(String name, List<String> attendeeIds, String note, boolean isMarked, Callback<Void> callback);

    void createChecklist(String name, List<String> attendeeIds, Callback<FlowChecklist> callback);

    void updateChecklist(FlowChecklist checklist, String newChecklistName, List<String> attendeeIds, Callback<Void> callback);

    void deleteChecklist(FlowChecklist checklist, Callback<Void> callback);

    void createChecklistTask(FlowChecklist checklist, String taskName, List<String> attendeeIds, Callback<Void> callback);

    void updateChecklistTask(ChecklistTask checklistTask, String newTaskName, List<String> attendeeIds, boolean isCompleted, Callback<Void> callback);

    void deleteChecklistTask(FlowChecklist checklist, ChecklistTask task, Callback<Void> callback);

    void createReferences(List<BinderFile> files, List<BinderPage> pages, Callback<Void> callback);

    void deleteReference(FlowReference references, Callback<Void> callback);

    void uploadResourceFile3(BinderFolder folder, String path, String name, Callback<BinderResource> callback);

    void setCompleted(boolean isCompleted, Callback<Void> callback);

    void setFlagged(boolean isFlagged, Callback<Void> callback);

    void setReminderMe2(long time, Callback<Void> callback);

    void assignTo2(UserObject member, Callback<Void> callback);

    void unsubscribeAll();
}
