package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

/**
 * A flow handed to another screen: its binder's object id as the name and its own id as the
 * description, which rebuild it there.
 */
public class BinderFlowVO {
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

    public void loadFrom(BinderFlow flow) {
        setName(flow.getObjectId());
        setDescription(flow.getId());
    }
}
