package com.belrazo.sdk.chat.controller;

import android.view.View;

import java.util.List;

/**
 * What the host app allows in a chat and how the chat looks. Every feature is on; a colour of 0
 * means the app's own colour.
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

    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public int getModifyExpireTime() {
        return modifyExpireTime;
    }

    public int getDeleteExpireTime() {
        return deleteExpireTime;
    }

    public int getFileDeleteExpireTime() {
        return fileDeleteExpireTime;
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }
}
