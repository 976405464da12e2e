package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;

import java.util.Map;

/**
 * A chat (a binder) as the SDK shows it to the host app: a snapshot of its state, and the calls
 * that change it.
 */
public interface Chat extends Parcelable {

    /**
     * What a member may do in a chat.
     */
    enum MemberAccessType {
        NONE, OWNER, EDITOR, VIEWER
    }

    /**
     * Whether a member has joined the chat or is only invited.
     */
    enum MemberStatus {
        MEMBER, INVITED
    }

    String getId();

    ChatDetail getChatDetail();

    boolean isIndividualChat();

    String getTopic();

    long getLastFeedTimeStamp();

    int getUnreadFeedCount();

    String getLastFeedContent();

    User getLastFeedMember();

    Category getCategory();

    boolean isFavorite();

    boolean isMute();

    boolean isAccepted();

    int getTotalTodosCount();

    int getOpenTodosCount();

    int getAssignToMeTodosCount();

    long getMyTurnSignFilesCount();

    long getSignFilesCount();

    long getCreatedTime();

    User getOwner();

    /**
     * The chat's tags that the host app set through ChatDetail.setTags.
     */
    Map<String, String> getTags();

    /**
     * Delivers the path of the chat's cover picture.
     */
    void fetchCover(ApiCallback<String> apiCallback);

    void markAsRead(ApiCallback<Void> apiCallback);

    void markAsFavorite(boolean isFavorite, ApiCallback<Void> apiCallback);

    void setMute(boolean mute, ApiCallback<Void> callback);

    void moveToCategory(Category category, ApiCallback<Void> callback);
}
