package com.belrazo.binder.model.entity;

/**
 * One task of a {@link Checklist}.
 */
public class ChecklistTask extends Entity {

    /**
     * Gets the title of the task, which is stored as its name.
     *
     * @return the title.
     */
    public String getTitle() {
        return super.getStringProperty("name");
    }

    /**
     * Checks if this task is completed.
     *
     * @return true if it's completed.
     */
    public boolean isCompleted() {
        return super.getBooleanProperty("is_completed");
    }
}
