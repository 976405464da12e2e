/*
 * Carries an OrgUnit's object id as the title and its id as the subtitle, and toEntity rebuilds a
 * new unit; IndexedItem.toListItem uses this class for OrgUnit values.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.OrgUnit;

/**
 * 个人条目对象
 *
 */
public class PersonItemVo extends TitleSubtitle {

	public void loadFrom(OrgUnit orgUnit) {
		setTitle(orgUnit.getObjectId());
		setSubtitle(orgUnit.getId());
	}
	
	public OrgUnit toEntity() {
		OrgUnit unit = new OrgUnit();
		unit.setObjectId(getTitle());
		unit.setId(getSubtitle());
		return unit;
	}
}
