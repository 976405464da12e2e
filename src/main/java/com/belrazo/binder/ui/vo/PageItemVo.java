package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

/**
 * 文档页对象
 */
public class PageItemVo extends TitleSubtitle {

	/**
	 * Title takes the folder's object id and subtitle its id. toEntity reads them back.
	 */
	public void loadFrom(BinderFolder folder) {
	    setTitle(folder.getObjectId());
	    setSubtitle(folder.getId());
	}
	/**
	 * 获取BinderFolder实体对象
	 */
    public BinderFolder toEntity() {
        BinderFolder item = new BinderFolder();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }

    public BinderFolder getFolder() {
        return toEntity();
    }
}
