package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * A folder of a binder handed to another screen, by its object id and id.
 */
public class FolderItemVo extends TitleSubtitle {

    public void loadFrom(BinderFolder folder) {
        setTitle(folder.getObjectId());
        setSubtitle(folder.getId());
    }

    public BinderFolder toEntity() {
        BinderFolder item = new BinderFolder();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
