package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

/**
 * A to-do of a chat.
 */
public interface Todo extends Parcelable {

    User getCreator();

    /**
     * The user the to-do is assigned to, or null.
     */
    User getAssignee();

    String getTitle();

    long getDueTime();

    long getCreatedTime();

    Chat getChat();

    boolean isFlagged();

    boolean isCompleted();
}
