package com.belrazo.sdk.chat.model;

/**
 * A message (feed) of a chat that the user opened, handed to the host app's listener.
 */
public class FeedData {

    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedId() {
        return feedId;
    }

    @Override
    public String toString() {
        return "FeedData{chat=" + (chat == null ? null : chat.getId()) + ", feedId='" + feedId + "'}";
    }
}
