package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrderedItem;

/**
 * An invitee of a meet that is neither a user, a member nor a team, by its object id and id.
 */
public class OrderedItemVo extends TitleSubtitle {

    public void loadFrom(OrderedItem item) {
        setTitle(item.getObjectId());
        setSubtitle(item.getId());
    }
}
