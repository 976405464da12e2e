package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Shows one chat inside the host app, and lets the host app configure it and take over user
 * actions. A listener that is not set leaves the action to the app itself.
 */
public interface ChatController {

    /**
     * A tab that the host app adds to the chat's screen.
     */
    class ChatTab {

        private final int titleResId;
        private final Fragment fragment;

        /**
         * A title of 0 shows the default title.
         */
        public ChatTab(int titleResId, Fragment fragment) {
            this.titleResId = titleResId;
            this.fragment = fragment;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }

    Fragment createChatFragment();

    void setChatConfig(ChatConfig chatConfig);

    void setExtraTabs(List<ChatTab> extraTabs);

    /**
     * Asked before a file action with a second factor; the listener answers through the callback.
     */
    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener);

    void setAddFilesActionListener(ActionListener<Void> listener);

    void setMoreFilesActionListener(ActionListener<Void> listener);

    void setShareActionListener(ActionListener<ShareData> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void setMemberAvatarClickedActionListener(ActionListener<User> listener);

    void setOnTransactionButtonClickedListener(ActionListener<TransactionData> listener);

    void setJoinMeetActionListener(ActionListener<Meet> listener);

    void setEditMeetActionListener(ActionListener<Meet> listener);

    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener);

    void setOnChatDeletedEventListener(EventListener<Void> listener);

    /**
     * Told, with the target chat, when the user copied a file into another chat.
     */
    void setCopyFileEventListener(EventListener<Chat> listener);

    /**
     * Told, with the target chat, when the user moved a file into another chat.
     */
    void setMoveFileEventListener(EventListener<Chat> listener);

    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);

    /**
     * Told, with the history limit, when the user opens a message older than the plan allows.
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void cleanup();
}
