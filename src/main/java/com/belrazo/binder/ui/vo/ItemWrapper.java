/*
 * Wraps one value of a selectable list with a checked flag; the value may be a Member, UserTeam,
 * OrgUnit, ContentEntry, LabeledItem or anything else. Each display question is answered by
 * testing the value's class in turn. wrap builds the list and turns contact, group and person view
 * objects into entities first. The text accessors return "" where the class has no such text, and
 * getSectionKey groups rows by the first letter of getSearchName.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as wrapper of a selectable item.
 */
public class ItemWrapper<T> {

	private T value;
	private boolean checked;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Values of other classes fall back to toString. Member names come from NameUtils.getName,
	 * unlike in getSearchName.
	 */
	public String getDisplayName() {
		if (value == null) {
			return "";
		} else if (value instanceof Member) {
			return NameUtils.getName((Member) value);
		} else if (value instanceof UserTeam) {
			return ((UserTeam) value).getName();
		} else if (value instanceof OrgUnit) {
			return ((OrgUnit) value).getName();
		} else if (value instanceof ContentEntry) {
			return ((ContentEntry) value).getName();
		} else if (value instanceof LabeledItem) {
			return ((LabeledItem) value).getName();
		} else {
			return value.toString();
		}
	}

	/**
	 * Team, org unit and null values all get "" here.
	 */
	public String getSecondaryText() {
		if (value instanceof Member) {
			return ((Member) value).getEmail();
		} else if (value instanceof ContentEntry) {
			return ((ContentEntry) value).getDescription();
		} else if (value instanceof LabeledItem) {
			return ((LabeledItem) value).getLabel();
		} else {
			return "";
		}
	}

	public String getDetail() {
		// Only a Member has a detail, its user id; every other value, null included, gives "".
		if (value instanceof Member) {
			return ((Member) value).getUserId();
		} else {
			return "";
		}
	}

	public boolean isOwner() {
		if (value == null) {
			return false;
		} else if (value instanceof Member) {
			return ((Member) value).isMyself();
		}
		return false;
	}

	/**
	 * Returns the member's picture, or its 2x picture when the first is empty; any other value
	 * gives "".
	 */
	public String getDisplayTitle() {
		if (this.value == null) {
			return "";
		} else if (this.value instanceof Member) {
			Member member = (Member) this.value;
			String picture = member.getPicture();
			return TextUtils.isEmpty(picture) ? member.getPicture2x() : picture;
		} else {
			return "";
		}
	}

	/**
	 * 0 for null or unrecognised values, 3 Member, 7 UserTeam, 5 OrgUnit, 1 ContentEntry, 2
	 * LabeledItem.
	 */
	public int getTypeCode() {
		if (value == null) {
			return 0;
		} else if (value instanceof Member) {
			return 3;
		} else if (value instanceof UserTeam) {
			return 7;
		} else if (value instanceof OrgUnit) {
			return 5;
		} else if (value instanceof ContentEntry) {
			return 1;
		} else if (value instanceof LabeledItem) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * The same as getDisplayName, except that a Member is searched by NameUtils.getDisplayTitle.
	 */
	public String getSearchName() {
		if (value == null) {
			return "";
		} else if (value instanceof Member) {
			return NameUtils.getDisplayTitle((Member) value);
		} else if (value instanceof UserTeam) {
			return ((UserTeam) value).getName();
		} else if (value instanceof OrgUnit) {
			return ((OrgUnit) value).getName();
		} else if (value instanceof ContentEntry) {
			return ((ContentEntry) value).getName();
		} else if (value instanceof LabeledItem) {
			return ((LabeledItem) value).getName();
		} else {
			return value.toString();
		}
	}

	/**
	 * Only a UserTeam value counts as a group.
	 */
	public boolean isGroupItem() {
		if (value == null) {
			return false;
		} else if (value instanceof UserTeam) {
			return true;
		}
		return false;
	}

	/**
	 * Example: "alice" gives "A", and a name starting with a Chinese character in U+4E00 to U+9FA5
	 * gives its pinyin initial from NameUtils. "émile" upper-cases to "É", matches neither pattern
	 * and gives "#", as do an empty name and a leading digit.
	 */
	public String getSectionKey() {
		String name = getSearchName();
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		String key = name.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key.toUpperCase();
		} else if (key.matches("[\u4e00-\u9fa5]+")) {
			return NameUtils.getPinyinInitial(key);
		} else {
			return "#";
		}
	}

	/**
	 * A null list gives an empty list. An element of any other class still adds a wrapper holding
	 * null, which shows as "" with type code 0 and never counts as owner or group.
	 */
	public static List<ItemWrapper> wrap(List<Object> list) {
		List<ItemWrapper> wrappers = new ArrayList<>();
		if (list == null) {
			return wrappers;
		}
		for (Object next : list) {
			ItemWrapper wrapper = new ItemWrapper();
			if (next instanceof ContactItemVo) {
				wrapper.setValue(((ContactItemVo) next).toEntity());
			} else if (next instanceof GroupItemVo) {
				wrapper.setValue(((GroupItemVo) next).toEntity());
			} else if (next instanceof PersonItemVo) {
				wrapper.setValue(((PersonItemVo) next).toEntity());
			} else if (next instanceof ContentEntry) {
				wrapper.setValue(next);
			} else if (next instanceof LabeledItem) {
				wrapper.setValue(next);
			}
			wrappers.add(wrapper);
		}
		return wrappers;
	}


	/**
	 * The picture of the person that the item holds; null for anything else or no picture.
	 */
	public String getAvatarPath() {
		return value instanceof Member ? ((Member) value).getPicture() : null;
	}
}
