package com.belrazo.binder.model.entity;

/**
 * A checklist of a flow. Its tasks are {@link ChecklistTask}s, listed under the checklist's id.
 */
public class Checklist extends Entity {

    /**
     * Gets the name of the checklist.
     *
     * @return the name.
     */
    public String getName() {
        return super.getStringProperty("name");
    }
}
