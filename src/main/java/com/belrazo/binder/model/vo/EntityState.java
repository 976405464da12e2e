package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.Member;

/***
 *  Can use it to update the binder member's  muted/pinned/visible property.
 */

public class EntityState extends Member {

	/**
	 * Whether the item is enabled. (muted/unmuted)
	 */
	private boolean enabled;
    /***
     * Whether the item is visible. (show/hide)
     */
	private boolean visible;

    /**
     * Whether the item is pinned.
     */
    private boolean itemPinned;

    /**
     * Constructor.
     * @param member the member object
     */
    public EntityState(Member member) {
        // Only the id and object id are taken from the member. enabled, visible and itemPinned start
        // false until their setters are called.
        super.setId(member.getId());
        super.setObjectId(member.getObjectId());
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isItemPinned() {
        return itemPinned;
    }

    public void setItemPinned(boolean itemPinned) {
        this.itemPinned = itemPinned;
    }
}
