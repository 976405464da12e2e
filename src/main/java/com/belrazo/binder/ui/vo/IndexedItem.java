/*
 * Wraps one value as a row of an indexed list, where the value is a contact, org unit, document,
 * group, content entry or labeled item. Each row holds a type code, a section letter, a sort order
 * and selection and expansion flags. The static factories set the type and derive the section from
 * the first character of the value's name. The instance getters choose which field to read by
 * checking the value's runtime type in a fixed order. toListItem turns the value into the matching
 * title-and-subtitle item, or returns the value itself.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.NameUtils;

public class IndexedItem<T> implements Cloneable {
	private int type; // Type: 1 label; 2 member; 3 contact; 4 document;
					  // 5 member of group; 7 IMChat Group
    private T value; // 泛型对象
    private boolean selected; // 是否被选择
    private String section; // 章节
    private String name;

	/**
	 * Stays at Float.MAX_VALUE, the largest float, unless setSortOrder is called. Among the
	 * factories, only fromMember(OrgUnit) and fromDocument set it.
	 */
	private float sortOrder = Float.MAX_VALUE;
    
    private boolean expanded = false;

    public IndexedItem(T item) {
        setValue(item);
    }

    /**
     * Create an 'IndexedItem' that represents the entity. May return NULL if no corresponding item. 
     * @param entity
     * @return IndexedItem
     */
    public static IndexedItem fromEntity(Entity entity) {
    	// Only Member, OrgUnit and UserTeam map to an item. The checks run in order, so a value
    	// matching several types takes the first branch.
    	if (entity == null) {
			return null;
		}
    	if (entity instanceof Member) {
			return fromContact((Member) entity);
		} else if (entity instanceof OrgUnit) {
			return fromMember((OrgUnit) entity);
		} else if (entity instanceof UserTeam) {
			return fromGroup((UserTeam) entity);
		} else {
			return null;
		}
    }
    public static IndexedItem<Member> fromContact(Member contact) {
        IndexedItem<Member> item = new IndexedItem<Member>(contact);
        // When the full name is empty, the email is used instead. If both are empty, the section
        // is "#".
        String text = contact.getFullName();
        if (TextUtils.isEmpty(text)) {
            text = contact.getEmail();
        }

        if (TextUtils.isEmpty(text)) {
            item.setSection("#");
        } else {
            // Every factory uses the same section rule. The first UTF-16 char is uppercased. A
            // Latin A to Z letter becomes the section itself. A CJK ideograph in the range U+4E00
            // to U+9FA5 becomes its pinyin initial through NameUtils. Anything else goes under
            // "#". Examples: "alice" gives "A", "émile" uppercases to "É" and gives "#", and
            // "42nd" gives "#". A character outside the basic plane yields only half a surrogate
            // pair, so it also lands in "#".
            String index = text.substring(0, 1).toUpperCase();
            if (index.matches("[A-Z]")) {// 英文
                item.setSection(index.toUpperCase());
            } else if (index.matches("[\u4e00-\u9fa5]+")) {// 中文
            	item.setSection(NameUtils.getPinyinInitial(index));
            } else {
                item.setSection("#");
            }
        }
        item.setType(3);// 联系人
        return item;
    }

    public static IndexedItem<OrgUnit> fromMember(OrgUnit orgUnit) {
        IndexedItem<OrgUnit> item = new IndexedItem<OrgUnit>(orgUnit);
        // Org units get an empty section instead of a letter. Their order comes from the unit's
        // order number.
        item.setSection("");
        item.setType(5);// 成员：非org结构
        item.setSortOrder(orgUnit.getOrderNumber());
        return item;
    }

    public static IndexedItem<OrderedItem> fromDocument(OrderedItem doc) {
        IndexedItem<OrderedItem> item = new IndexedItem<OrderedItem>(doc);
        // Uses the same section rule as fromContact, but only from the full name, with no fallback
        // to the email.
        String text = doc.getFullName();
        if (TextUtils.isEmpty(text)) {
            item.setSection("#");
        } else {
            String index = text.substring(0, 1).toUpperCase();
            if (index.matches("[A-Z]")) {// 英文
                item.setSection(index.toUpperCase());
            } else if (index.matches("[\u4e00-\u9fa5]+")) {// 中文
            	item.setSection(NameUtils.getPinyinInitial(index));
            } else {
                item.setSection("#");
            }
        }
        item.setType(4);// 文档 实现OrderedItem接口
        item.setSortOrder(doc.getOrderNumber());
        return item;
    }

    public static IndexedItem<UserTeam> fromGroup(UserTeam group) {
        IndexedItem<UserTeam> item = new IndexedItem<UserTeam>(group);
        // Groups take the section from the group name, with no fallback when the name is empty.
        String text = group.getName();
        if (TextUtils.isEmpty(text)) {
            item.setSection("#");
        } else {
            String index = text.substring(0, 1).toUpperCase();
            if (index.matches("[A-Z]")) {// 英文
                item.setSection(index.toUpperCase());
            } else if (index.matches("[\u4e00-\u9fa5]+")) {// 中文
            	item.setSection(NameUtils.getPinyinInitial(index));
            } else {
                item.setSection("#");
            }
        }
        item.setType(7);// 群组
        return item;
    }
    
    public static IndexedItem<ContentEntry> fromLabel(ContentEntry label) {
        IndexedItem<ContentEntry> item = new IndexedItem<ContentEntry>(label);
        String text = label.getName();
        if (TextUtils.isEmpty(text)) {
            item.setSection("#");
        } else {
            String index = text.substring(0, 1).toUpperCase();
            if (index.matches("[A-Z]")) {// 英文
                item.setSection(index.toUpperCase());
            } else if (index.matches("[\u4e00-\u9fa5]+")) {// 中文
            	item.setSection(NameUtils.getPinyinInitial(index));
            } else {
                item.setSection("#");
            }
        }
        item.setType(1); // 工作空间条目
        return item;
    }
    
    /**
     * This overloads fromMember, and Java picks the overload at compile time from the argument's
     * declared type. A LabeledItem comes here and gets type 2 with a section derived from its
     * name. An OrgUnit goes to the other overload and gets type 5 with an empty section.
     */
    public static IndexedItem<LabeledItem> fromMember(LabeledItem labelObj) {
        IndexedItem<LabeledItem> item = new IndexedItem<LabeledItem>(labelObj);
        String text = labelObj.getName();
        if (TextUtils.isEmpty(text)) {
            item.setSection("#");
        } else {
            String index = text.substring(0, 1).toUpperCase();
            if (index.matches("[A-Z]")) {// 英文
                item.setSection(index.toUpperCase());
            } else if (index.matches("[\u4e00-\u9fa5]+")) {// 中文
                item.setSection(NameUtils.getPinyinInitial(index));
            } else {
                item.setSection("#");
            }
        }
        item.setType(2);// 项目成员
        return item;
    }

    public Member getContact(){
    	if (value instanceof Member) {
    		return (Member) value;
		}
    	return null;
    }
    
	public void setName(String name) {
    	this.name = name;
    }
    
    /**
     * 获取显示用户名详情Display name
     * 
     * @return The display name
     */
	public String getName() {
		// The first call computes the name and caches it in the field, so later setValue calls do
		// not change what this returns. setName can replace the cached name, and setName(null)
		// makes the next call compute it again.
		if (name != null) {
			return name;
		}
		
		// A null value caches an empty string, which then sticks.
		if (value == null) {
			name = "";
		} else if (value instanceof Member) {
			name = NameUtils.getDisplayTitle((Member) value);
		} else if (value instanceof UserTeam) {
			name = ((UserTeam) value).getName();
		} else if (value instanceof OrgUnit) {
			name = ((OrgUnit) value).getName();
		} else if (value instanceof ContentEntry) {
			name = ((ContentEntry) value).getName();
		} else if(value instanceof LabeledItem) {
		    name = ((LabeledItem) value).getName();
		} else {
			// Types with no branch of their own fall back to toString.
			name = value.toString();
		}
		return name;
	}
    
    /**
     * 获取副标题Email or Description or Label or empty string
     * 
     * @return email || description || label || ""
     */
    public String getSubtitle() {
    	
    	// A null value fails every instanceof test and yields "", as does any type without a
    	// branch here.
    	if (value instanceof Member) {
			return ((Member) value).getEmail();
		}
    	
    	if (value instanceof ContentEntry) {
			return ((ContentEntry) value).getDescription();
		}
    	
    	if (value instanceof LabeledItem) {
            return ((LabeledItem) value).getLabel();
        }
    	
    	return "";
    }
    
    public String getDetail() {
    	// Returns a Member's phone number or a ContentEntry's path. Any other value, including
    	// null, gives "".
    	if (value instanceof Member) {
			return ((Member) value).getPhoneNumber();
		}
    	
    	if (value instanceof ContentEntry) {
			return ((ContentEntry) value).getPath();
		}
    	
    	return "";
    }
    

    public String getSecondaryText() {
    	if (value instanceof Member) {
			return ((Member) value).getWorkPhoneNumber();
		}
    	
    	return "";
    }
    public String getTertiaryText() {
    	if (value instanceof Member) {
			return ((Member) value).getExtensionPhoneNumber();
		}
    	
    	return "";
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
	
	public static String formatText(String text) {
		return NameUtils.getPinyinInitial(text);
	}
	
    public static String formatName(String name1, String name2) {
        return NameUtils.getInitials(name1, name2);
    }

    public static String displayNameOf(Member item) {
    	if (item == null) {
    		return null;
    	}
        
        String first = item.getFirstName();
        String last = item.getLastName();

        // With neither a first nor a last name, the initials come from the email alone. Otherwise
        // they come from first and last through NameUtils.getInitials.
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
            String email = item.getEmail();
            return formatName(email, null);
        } else {
            return formatName(first, last);
        }
    }

    public static String displayNameOfUser(SessionRoster roster) {
    	if (roster == null) {
    		return null;
    	}
        
        String first = roster.getFirstName();
        String last = roster.getLastName();
        String fullName = roster.getFullName();

        // When the first and last names are both empty, this falls back to the full name, and then
        // to the email.
        if (TextUtils.isEmpty(first) && TextUtils.isEmpty(last)) {
        	if (TextUtils.isEmpty(fullName)) {
				return formatName(roster.getEmail(), null);
			} else {
				return formatName(fullName, null);
			}
        } else {
            return formatName(first, last);
        }
    }

    public void setSortOrder(float sortOrder) {
        this.sortOrder = sortOrder;
    }

    public float getSortOrder() {
        return this.sortOrder;
    }

    /**
     * 获取当前条目的值
     */
    public Object toListItem() {
    	if (value == null) {
			return null;
		}
    	
    	// A new list item is built on each call for Member, UserTeam and OrgUnit values.
    	// ContentEntry and LabeledItem values come back as the same object. Any other type gives
    	// null.
    	if (value instanceof Member) {
    		ContactItemVo listItem = new ContactItemVo();
    		listItem.loadFrom((Member) value);
    		return listItem;
		}
    	
    	if (value instanceof UserTeam) {
    		GroupItemVo listItem = new GroupItemVo();
    		listItem.loadFrom((UserTeam) value);
			return listItem;
		}
    	
    	if (value instanceof OrgUnit) {
    		PersonItemVo listItem = new PersonItemVo();
    		listItem.loadFrom((OrgUnit)value);
			return listItem;
		}
    	
    	if (value instanceof ContentEntry) {
    	    return (ContentEntry) value;
        }
    	
    	if (value instanceof LabeledItem) {
            return (LabeledItem) value;
        }
    	return null;
    }

    /**
     * 获取头像信息Return the associated avatar url if this is a member or any user. Returns group key if this is a group.
     */
    public String getAvatarUrl() {
    	if (value == null) {
			return null;
		}
    	
		// An editor board member gives its group's team id. This check runs before the Member
		// branch, so it wins for an editor that is also a Member. A board member that is not an
		// editor goes on to the later checks.
		if (value instanceof BoardMember && ((BoardMember) value).isEditor()) {
			UserTeam group = ((BoardMember)value).getGroup();
			return group.getTeamId();
		}
		
    	if (value instanceof Member) {
			return ((Member) value).getUserId();
		}

		if (value instanceof UserTeam) {
			return ((UserTeam)value).getTeamId();
		}
    	
		return null;
    }

	/**
	 * 获取titleKey
	 */
    public String getTitleKey() {
        // Only Member values carry a title key; every other value, null included, gives null.
        if (value instanceof Member)
            return ((Member) value).getUniqueId();
        else {
            return null;
        }
    }

	/**
	 * 获取组分组Key
	 */
    public String getGroupKey() {
        // As with getTitleKey, only a Member supplies this key.
        if (value instanceof Member)
            return ((Member) value).getGroupId();
        else {
            return null;
        }
    }


    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the clone and the original share the same
            // value object. If cloning throws, the stack trace is printed and null is returned.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * The email address of what the item lists: a person's, or an entry's; null for none.
     */
    public String getEmail() {
        // Reads the same fields as getSubtitle for these three types, but returns null rather than
        // "" when none matches.
        Object value = getValue();
        if (value instanceof Member) {
            return ((Member) value).getEmail();
        }
        if (value instanceof ContentEntry) {
            return ((ContentEntry) value).getDescription();
        }
        if (value instanceof LabeledItem) {
            return ((LabeledItem) value).getLabel();
        }
        return null;
    }
}
