package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder2;

/**
 * 文档页对象
 */
public class PageItemVo extends TitleSubtitle {

	/**
	 * Title takes the page's object id and subtitle its id. toEntity reads them back.
	 */
	public void loadFrom(Folder2 page) {
	    setTitle(page.getObjectId());
	    setSubtitle(page.getId());
	}
	/**
	 * 获取Folder2实体对象
	 */
    public Folder2 toEntity() {
        Folder2 item = new Folder2();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }

    public Folder2 getFolder() {
        return toEntity();
    }
}
