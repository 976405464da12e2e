package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a to-do.
 */
public abstract class AbsTodo extends Entity {
    protected Feed feed;

    private BoardMember cachedCreator;
    private BoardMember cachedAssignee;

    /**
     * Gets the comment count.
     *
     * @return the comment count.
     */
    public abstract int getCommentCount();

    /**
     * Gets the order number
     *
     * @return the order number of the to-do.
     * Returns 0 if no order is assigned or it cannot be parsed.
     */
    public double getOrderNumber() {
        // The stored string is parsed as a double. For example, "2.5" gives 2.5, while "abc" and
        // an empty value both give 0, so 0 cannot tell "unset" from "0".
        String orderNumber = super.getStringProperty("order_number");
        if (TextUtils.isEmpty(orderNumber)) {
            return 0;
        } else {
            try {
                return Double.valueOf(orderNumber);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Gets the to-do type.
     */
    public String getTodoType() {
        return super.getStringProperty("todo_type");
    }

    /**
     * Gets the name.
     *
     * @return the name.
     */
    public String getName() {
        return getStringProperty("name");
    }

    /**
     * Gets the note.
     *
     * @return the note.
     */
    public String getNote() {
        return getStringProperty("note");
    }

    /**
     * Gets the {@link BoardMember} assigned to this to-do.
     *
     * @return the assignee.
     * Returns null if no assignee is assigned.
     */
    public BoardMember getAssignee() {
        BoardMember assignee = null;
        String assigneeId = getStringProperty("assignee");
        if (!StringUtils.isEmpty((CharSequence) assigneeId)) {
            // The cached assignee is reused while the id is unchanged, so repeated calls return
            // the same instance.
            if (cachedAssignee == null || !StringUtils.equals(cachedAssignee.getId(), assigneeId)) {
                cachedAssignee = new BoardMember();
                cachedAssignee.setId(assigneeId);
                cachedAssignee.setObjectId(objectId);
            }
            assignee = cachedAssignee;
        } else {
            // Clearing the cache when no assignee is set ensures a later assignee gets a fresh
            // object.
            cachedAssignee = null;
        }
        return assignee;
    }

    /**
     * Gets my reminder time in milliseconds.
     *
     * @return the reminder time.
     */
    public long getMyReminderTime() {
        return getLongProperty("my_reminder_time");
    }

    /**
     * Checks if this to-do is completed.
     *
     * @return true if it's completed.
     */
    public boolean isCompleted() {
        return getBooleanProperty("is_completed");
    }

    /**
     * Checks if this to-do is marked.
     *
     * @return true if it's marked.
     */
    public boolean isMarked() {
        return getBooleanProperty("is_marked");
    }

    /**
     * Gets the creator.
     *
     * @return the creator, as a {@link BoardMember}
     */
    public BoardMember getCreator() {
        BoardMember creator = null;
        String creatorId = super.getStringProperty("creator");
        if (!StringUtils.isEmpty((CharSequence) creatorId)) {
            // The creator is cached the same way as the assignee: it is rebuilt only when the
            // creator id changes and dropped when the id is absent.
            if (cachedCreator == null || !StringUtils.equals(creatorId, cachedCreator.getId())) {
                cachedCreator = new BoardMember();
                cachedCreator.setId(creatorId);
                cachedCreator.setObjectId(objectId);
            }
            creator = cachedCreator;
        } else {
            cachedCreator = null;
        }
        return creator;
    }

    /**
     * Gets the sequence number of the to-do.
     *
     * @return the sequence number.
     */
    public long getSequence() {
        return getLongProperty("sequence");
    }

    /**
     * Gets the id of the binder.
     *
     * @return the binder id.
     */
    public abstract String getBinderId();

    /**
     * Gets the milliseconds of created time.
     *
     * @return the timestamp of created time.
     * @see java.util.Date#getTime()
     * @see java.util.Calendar#getTimeInMillis()
     */
    public abstract long getCreatedTime();

    /**
     * Gets the milliseconds of the due date.
     *
     * @return the time stamp of the due date.
     * @see java.util.Date#getTime()
     * @see java.util.Calendar#getTimeInMillis()
     */
    public abstract long getDueDate();

    /**
     * Gets the item list of this to-do.
     *
     * @return the list of items in this to-do
     */
    public abstract List getItems();

}
