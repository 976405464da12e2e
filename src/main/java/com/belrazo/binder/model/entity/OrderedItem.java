package com.belrazo.binder.model.entity;
import android.text.TextUtils;

public class OrderedItem extends Member {
    private boolean selected;

    public long getSequence() {
        return super.getLongProperty("sequence");
    }

    /**
     * Status 30 counts as finished.
     */
    public boolean isFinished() {
        return super.getIntProperty("status") == 30;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A missing order number gives Float.MAX_VALUE, so such items sort last in ascending order.
     */
    public float getOrderNumber() {
        return super.getFloatProperty("order_number", Float.MAX_VALUE);
    }

    public String getDescription() {
        return super.getStringProperty("description");
    }

    /**
     * Gets the way to reach the person: the email, or the phone number when there is no email.
     */
    public String getContactInfo() {
        String email = getEmail();
        return TextUtils.isEmpty(email) ? getPhoneNumber() : email;
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    /**
     * Whether the user is left out of the lists of the org.
     */
    public boolean isExcluded() {
        return super.getBooleanProperty("is_excluded");
    }

    /**
     * Whether the contact already belongs to the current group.
     */
    public boolean isInGroup() {
        return super.getBooleanProperty("is_in_group");
    }
}
