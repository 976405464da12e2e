package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved checklist: a name and the names of its subtasks, from which a new checklist is filled.
 */
public class ChecklistTemplate extends Entity {

    /**
     * Gets the name of the template.
     *
     * @return the name.
     */
    public String getName() {
        return super.getStringProperty("name");
    }

    /**
     * Gets the names of the subtasks, in their order. Never null: a template without subtasks
     * gives an empty list.
     *
     * @return the subtask names.
     */
    public List<String> getSubtasks() {
        List<String> subtasks = super.getListProperty("subtasks");
        return subtasks != null ? subtasks : new ArrayList<String>();
    }
}
