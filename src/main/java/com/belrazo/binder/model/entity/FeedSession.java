package com.belrazo.binder.model.entity;

import android.text.TextUtils;

/**
 * The call or meet session that a session feed tells about.
 */
public class FeedSession extends Entity {
    private Binder memberGroup;

    public boolean isCompleted() {
        return super.getBooleanProperty("is_completed");
    }

    /**
     * Gets the end time in milliseconds, 0 while the session has not ended.
     */
    public long getEndTime() {
        return super.getLongProperty("end_time");
    }

    /**
     * Gets the binder whose members took part in the session. Kept while the id is unchanged; an
     * empty id gives null.
     */
    public Binder getMemberGroup() {
        String groupId = super.getStringProperty("member_group");
        if (TextUtils.isEmpty(groupId)) {
            memberGroup = null;
        } else if (memberGroup == null || !TextUtils.equals(groupId, memberGroup.getObjectId())) {
            memberGroup = new Binder();
            memberGroup.setObjectId(groupId);
        }
        return memberGroup;
    }
}
