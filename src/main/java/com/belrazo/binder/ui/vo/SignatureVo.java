/*
 * Carries a BinderFile's object id as the title and its id as the subtitle, plus a selection flag.
 * From those two values it can rebuild either a BinderFile or a SignatureFile.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * 签名条目对象
 *
 */
public class SignatureVo extends TitleSubtitle {
	/**
	 * 签名是否被选中
	 */
	private boolean selected = false;
	/**
	 * 设置是否被选中
	 */
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	/**
	 * 判断当前签名是否被选中
	 */
	public boolean isSelected(){
		return this.selected;
	}
	/**
	 * 从实体对象中记载签名信息
	 * @param doc
	 */
	public void loadFrom(BinderFile doc) {
		setTitle(doc.getObjectId());
		setSubtitle(doc.getId());
	}
	
	public BinderFile toEntity() {
		BinderFile item = new BinderFile();
		item.setObjectId(getTitle());
		item.setId(getSubtitle());
		return item;
	}
	
    public SignatureFile toSignatureFile() {
    	SignatureFile item = new SignatureFile();
		item.setObjectId(getTitle());
		item.setId(getSubtitle());
		return item;
    }

    /**
     * Builds a new BinderFile on every call, so repeated calls give distinct objects.
     * getSignatureFile does the same for SignatureFile.
     */
    public BinderFile getFile() {
        return toEntity();
    }

    public SignatureFile getSignatureFile() {
        return toSignatureFile();
    }
}
