/*
 * Callbacks a presenter uses to push chat messages into a screen: an initial load, then additions,
 * refreshes and removals.
 */
package com.belrazo.binder.ui.meet.livechat;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

public interface LiveChatView extends ProgressView {
    void loadMessages(List<ChatMessage> messageList);

    void addMessages(List<ChatMessage> messageList);

    void refreshMessages(List<ChatMessage> messageList);

    void removeMessages(List<ChatMessage> messageList);
}
