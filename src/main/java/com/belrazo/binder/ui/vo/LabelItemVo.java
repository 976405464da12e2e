/*
 * Carries a Binder's object id as the title and its id as the subtitle, and keeps a second copy of
 * the object id as the label.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder;

/**
 * 工作空间条目对象
 *
 */
public class LabelItemVo extends TitleSubtitle {
    private String label;
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void loadFrom(Binder board) {
		setTitle(board.getObjectId());
		setSubtitle(board.getId());
		
		setLabel(board.getObjectId());
	}
	
    public Binder toEntity() {
    	Binder item = new Binder();
        item.setObjectId(getTitle());
        item.setId(getSubtitle());
        return item;
    }

    /**
     * The binder, by its id, as loadFrom keeps it.
     */
    public void setBinderId(String binderId) {
        // The subtitle is left untouched, so toEntity then gives a Binder with this id as its
        // object id and whatever id was loaded earlier.
        setTitle(binderId);
        setLabel(binderId);
    }
}
