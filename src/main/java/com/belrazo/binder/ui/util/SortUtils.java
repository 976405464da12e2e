package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Workflow;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the steps of transactions.
 */
public class SortUtils {
    private static final String TAG = "SortUtils";

    private SortUtils() {
    }

    /**
     * Puts the steps in their order, the order number, ascending; steps of the same number keep
     * their places.
     */
    public static void sortSteps(List<Workflow.WorkflowStep> steps) {
        if (steps == null) {
            return;
        }
        Collections.sort(steps, new Comparator<Workflow.WorkflowStep>() {
            @Override
            public int compare(Workflow.WorkflowStep a, Workflow.WorkflowStep b) {
                return Integer.compare(a.getOrderNumber(), b.getOrderNumber());
            }
        });
    }
}
