package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Entity;

/**
 * One tag of the current user, a key and its value, read through the SDK under the user's id.
 */
public class ConversationEvent extends Entity {

    public void setUserId(String userId) {
        setObjectId(userId);
    }

    public String getKey() {
        return getStringProperty("key");
    }

    public String getValue() {
        return getStringProperty("value");
    }
}
