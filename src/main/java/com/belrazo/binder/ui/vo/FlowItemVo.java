package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed2;

/**
 * A flow handed to another screen, by its object id and id.
 */
public class FlowItemVo extends TitleSubtitle {

    public void loadFrom(Feed2 flow) {
        setTitle(flow.getObjectId());
        setSubtitle(flow.getId());
    }

    public Feed2 toEntity() {
        Feed2 item = new Feed2();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
