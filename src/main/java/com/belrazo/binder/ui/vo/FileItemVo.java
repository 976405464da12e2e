package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Feed2;

/**
 * 文件对象
 */
public class FileItemVo extends TitleSubtitle {

	/**
	 * 微文件对象载入当前条目类中
	 * @param file
	 */
	public void loadFrom(Feed2 file) {
		setTitle(file.getObjectId());
		setSubtitle(file.getId());
	}
	/**
	 * 当前对象转换为微文件实体对象
	 */
	public Feed2 toEntity() {
		// The new file entity holds only the object id and the id. Other fields keep their
		// defaults.
		Feed2 item = new Feed2();
		item.setObjectId(getTitle());
		item.setId(getSubtitle());
		return item;
	}
	
}
