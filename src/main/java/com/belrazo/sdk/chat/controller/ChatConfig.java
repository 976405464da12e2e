package com.belrazo.sdk.chat.controller;

import android.view.View;

import java.util.List;

/**
 * What the host app allows in a chat and how the chat looks. Every feature is on until the host
 * turns it off; a colour of 0 means the app's own colour.
 */
public class ChatConfig {

    /**
     * An extra item that the host app adds to the chat's "add file" menu.
     */
    public static class AddFileEntry {

        private final int labelStringRes;
        private final int iconDrawableRes;
        private final View.OnClickListener onClickListener;

        public AddFileEntry(int labelStringRes, int iconDrawableRes, View.OnClickListener onClickListener) {
            this.labelStringRes = labelStringRes;
            this.iconDrawableRes = iconDrawableRes;
            this.onClickListener = onClickListener;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }

    private boolean addFileEnabled = true;
    private boolean shareFileEnabled = true;
    private boolean downloadEnabled = true;
    private boolean tabsEnabled = true;
    private boolean chatCreationFeedEnabled = true;
    private boolean readReceiptEnabled = true;

    /**
     * How long after sending a message may be edited, in milliseconds; -1 means no limit.
     */
    private int modifyExpireTime = 30 * 60 * 1000;
    /**
     * How long after sending a message may be deleted, in milliseconds; -1 means no limit.
     */
    private int deleteExpireTime = 30 * 60 * 1000;
    /**
     * How long after adding a file may be deleted, in milliseconds; -1 means no limit.
     */
    private int fileDeleteExpireTime = -1;

    private List<AddFileEntry> extraAddFileEntries;

    private int chatActorNameTextColor;
    private int systemMessageTextColor;
    private int incomingChatMessageTextColor;
    private int incomingChatMessageBackgroundColor;
    private int outgoingChatMessageTextColor;
    private int outgoingChatMessageBackgroundColor;

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        this.shareFileEnabled = shareFileEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.chatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean readReceiptEnabled) {
        this.readReceiptEnabled = readReceiptEnabled;
    }

    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    public void setModifyExpireTime(int modifyExpireTime) {
        this.modifyExpireTime = modifyExpireTime;
    }

    public int getDeleteExpireTime() {
        return deleteExpireTime;
    }

    public void setDeleteExpireTime(int deleteExpireTime) {
        this.deleteExpireTime = deleteExpireTime;
    }

    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    public void setFileDeleteExpireTime(int fileDeleteExpireTime) {
        this.fileDeleteExpireTime = fileDeleteExpireTime;
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public void setChatActorNameTextColor(int chatActorNameTextColor) {
        this.chatActorNameTextColor = chatActorNameTextColor;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public void setSystemMessageTextColor(int systemMessageTextColor) {
        this.systemMessageTextColor = systemMessageTextColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(int incomingChatMessageTextColor) {
        this.incomingChatMessageTextColor = incomingChatMessageTextColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int incomingChatMessageBackgroundColor) {
        this.incomingChatMessageBackgroundColor = incomingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(int outgoingChatMessageTextColor) {
        this.outgoingChatMessageTextColor = outgoingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int outgoingChatMessageBackgroundColor) {
        this.outgoingChatMessageBackgroundColor = outgoingChatMessageBackgroundColor;
    }
}
