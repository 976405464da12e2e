package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder2;

/**
 * A folder of a binder handed to another screen, by its object id and id.
 */
public class FolderItemVo extends TitleSubtitle {

    public void loadFrom(Folder2 folder) {
        setTitle(folder.getObjectId());
        setSubtitle(folder.getId());
    }

    public Folder2 toEntity() {
        Folder2 item = new Folder2();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }
}
