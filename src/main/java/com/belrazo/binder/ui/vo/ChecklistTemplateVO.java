package com.belrazo.binder.ui.vo;

/**
 * A checklist template handed to another screen: its name and description.
 */
public class ChecklistTemplateVO {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
