package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * A user as the SDK shows it to the host app.
 */
public interface User extends Parcelable {

    String getOrgId();

    String getUniqueId();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getTitle();

    boolean isMyself();

    /**
     * Delivers the path of the user's avatar picture.
     */
    void fetchAvatar(ApiCallback<String> callback);

    /**
     * Delivers the chats that this user shares with the current user.
     */
    void getSharedChats(ApiCallback<List<Chat>> callback);
}
