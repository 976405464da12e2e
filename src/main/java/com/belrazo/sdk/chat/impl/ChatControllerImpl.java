package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

/**
 * Holds what the host app set for one chat: its config, extra tabs and listeners. Registered in
 * ActionListenerManager under the chat id and "ChatController" from construction until cleanup(),
 * so that the chat's screens find it. Which fragment shows the chat is the subclass's choice.
 */
public abstract class ChatControllerImpl implements ChatController {

    private static final String TAG = "ChatControllerImpl";

    private final Chat chat;

    private ChatConfig chatConfig;
    private List<ChatTab> extraTabs;

    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private ActionListener<Void> addFilesActionListener;
    private ActionListener<Void> moreFilesActionListener;
    private ActionListener<ShareData> shareActionListener;
    private ActionListener<Todo> openTodoActionListener;
    private ActionListener<User> memberAvatarClickedActionListener;
    private ActionListener<TransactionData> onTransactionButtonClickedListener;
    private ActionListener<Meet> joinMeetActionListener;
    private ActionListener<Meet> editMeetActionListener;
    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;
    private EventListener<Void> onChatDeletedEventListener;
    private EventListener<Chat> copyFileEventListener;
    private EventListener<Chat> moveFileEventListener;
    private EventListener<UploadFilesData> uploadFilesDataEventListener;
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;

    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    /**
     * Null until the host app sets one; the screens then use their own defaults.
     */
    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    @Override
    public void setExtraTabs(List<ChatTab> extraTabs) {
        this.extraTabs = extraTabs;
    }

    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFAActionListener = listener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> listener) {
        this.addFilesActionListener = listener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        this.moreFilesActionListener = listener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> listener) {
        this.shareActionListener = listener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> listener) {
        this.memberAvatarClickedActionListener = listener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    @Override
    public void setOnTransactionButtonClickedListener(ActionListener<TransactionData> listener) {
        this.onTransactionButtonClickedListener = listener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedListener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> listener) {
        this.joinMeetActionListener = listener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    @Override
    public void setEditMeetActionListener(ActionListener<Meet> listener) {
        this.editMeetActionListener = listener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> listener) {
        this.onMembersChangedEventListener = listener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> listener) {
        this.onChatDeletedEventListener = listener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeletedEventListener;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> listener) {
        this.copyFileEventListener = listener;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> listener) {
        this.moveFileEventListener = listener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener) {
        this.uploadFilesDataEventListener = listener;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.onMessageHistoryBeyondPermissionEventListener = listener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    /**
     * Clears the config, tabs and listeners, and deregisters the controller.
     */
    @Override
    public void cleanup() {
        chatConfig = null;
        extraTabs = null;
        twoFAActionListener = null;
        addFilesActionListener = null;
        moreFilesActionListener = null;
        shareActionListener = null;
        openTodoActionListener = null;
        memberAvatarClickedActionListener = null;
        onTransactionButtonClickedListener = null;
        joinMeetActionListener = null;
        editMeetActionListener = null;
        onMembersChangedEventListener = null;
        onChatDeletedEventListener = null;
        copyFileEventListener = null;
        moveFileEventListener = null;
        uploadFilesDataEventListener = null;
        onMessageHistoryBeyondPermissionEventListener = null;
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");
    }
}
