/*
 * Declares the contract for following one bound Workflow: subscribe and unsubscribe for its steps,
 * a reference subscription whose first list goes to a callback, and submitting a button press on a
 * step. The listener receives step and reference changes as batches of added, updated and removed
 * items.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.entity.Workflow.WorkflowStep;

import java.util.List;

public interface TransactionManager extends ApiCallbacks {

    interface TransactionListener {
        void onStepsAdded(List<WorkflowStep> steps);
        void onStepsUpdated(List<WorkflowStep> steps);
        void onStepsRemoved(List<WorkflowStep> steps);
        void onReferencesAdded(List<TaskReference> references);
        void onReferencesUpdated(List<TaskReference> references);
        void onReferencesRemoved(List<TaskReference> references);
    }

    void bind(Workflow transaction, TransactionListener listener);
    void subscribe();
    void unsubscribe();

    void subscribeReferences(Callback<List<TaskReference>> callback);
    void submitStep(String stepId, String buttonId, Callback<Void> callback);
}
