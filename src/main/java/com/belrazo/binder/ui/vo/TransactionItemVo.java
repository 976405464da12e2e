package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Workflow;

/**
 * A transaction handed to another screen, by its object id and id.
 */
public class TransactionItemVo extends TitleSubtitle {

    public void loadFrom(Workflow transaction) {
        setTitle(transaction.getObjectId());
        setSubtitle(transaction.getId());
    }

    public Workflow toEntity() {
        Workflow item = new Workflow();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
