/*
 * Carries a Member's object id as the title and its id as the subtitle, and toEntity rebuilds a
 * new Member from those two; IndexedItem.toListItem uses this class for Member values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Member;

/**
 * 联系人条目对象
 *
 */
public class ContactItemVo extends TitleSubtitle {

    public Member toEntity() {
        Member item = new Member();
        item.setId(getSubtitle());
        item.setObjectId(getTitle());
        return item;
    }

	public void loadFrom(Member contact) {
		setTitle(contact.getObjectId());
		setSubtitle(contact.getId());
	}
}
