package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.TaskReference;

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

        void onReferencesAdded(List<ReferenceFiles> references);

        void onReferencesUpdated(List<ReferenceFiles> references);

        void onReferencesDeleted(List<ReferenceFiles> references);
    }

    /**
     * Receives the changes of the flow's activities.
     */
    interface ActivityListener {
        void onActivitiesAdded(List<Feed> activities);

        void onActivitiesUpdated(List<Feed> activities);

        void onActivitiesDeleted(List<Feed> activities);
    }

    /**
     * Receives the changes of the flow's checklists.
     */
    interface ChecklistListener {
        void onChecklistsAdded(List<Checklist> checklists);

        void onChecklistsUpdated(List<Checklist> checklists);

        void onChecklistsDeleted(List<Checklist> checklists);
    }

    /**
     * Receives the changes of the tasks of the subscribed checklist.
     */
    interface ChecklistTaskListener {
        void onChecklistTasksAdded(List<ChecklistTask> tasks);

        void onChecklistTasksUpdated(List<ChecklistTask> tasks);

        void onChecklistTasksDeleted(List<ChecklistTask> tasks);
    }

    void initialize(BinderFlow flow, FlowListener flowListener, ActivityListener activityListener, ChecklistListener checklistListener, ChecklistTaskListener checklistTaskListener);

    void subscribeFlow(Callback<Void> callback);

    void subscribeReferences(Callback<List<ReferenceFiles>> callback);

    void subscribeActivities(Callback<List<Feed>> callback);

    void subscribeChecklists(Callback<List<Checklist>> callback);

    void subscribeChecklistTasks(Checklist checklist, Callback<List<ChecklistTask>> callback);

    void subscribeChecklistTemplates(Callback<List<ChecklistTemplate>> callback);

    void createChecklistTemplate(String name, String[] subTasks, Callback<Void> callback);

    void updateTextMessage(FeedItem comment, String text, String richText, List<String> attendeeIds, Callback<Void> callback);

    void deleteTextMessage(FeedItem comment, Callback<Void> callback);

    void setBookmarked(boolean bookmarked, Callback<Void> callback);

    /**
     * Deletes the flow from its binder.
     */
    void delete(Callback<Void> callback);

    void setDueDate(long dueTime, Callback<Void> callback);

    void makeTodo(boolean isTodo, String name, List<String> attendeeIds, Callback<Void> callback);

    void updateFlowInfo(String name, List<String> attendeeIds, String note, boolean isMarked, Callback<Void> callback);

    void createChecklist(String name, List<String> attendeeIds, Callback<Checklist> callback);

    void updateChecklist(Checklist checklist, String newChecklistName, List<String> attendeeIds, Callback<Void> callback);

    void deleteChecklist(Checklist checklist, Callback<Void> callback);

    void createChecklistTask(Checklist checklist, String taskName, List<String> attendeeIds, Callback<Void> callback);

    void updateChecklistTask(ChecklistTask checklistTask, String newTaskName, List<String> attendeeIds, boolean isCompleted, Callback<Void> callback);

    void deleteChecklistTask(Checklist checklist, ChecklistTask task, Callback<Void> callback);

    void createReferences(List<BinderFile> files, List<BinderPage> pages, Callback<Void> callback);

    void deleteReference(ReferenceFiles references, Callback<Void> callback);

    void uploadResourceFile(BinderFolder folder, String path, String name, Callback<TaskReference> callback);

    void setCompleted(boolean isCompleted, Callback<Void> callback);

    void setFlagged(boolean isFlagged, Callback<Void> callback);

    void setReminderMe(long time, Callback<Void> callback);

    void assignTo(Member member, Callback<Void> callback);

    void unsubscribeAll();
}
