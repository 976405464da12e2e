package com.belrazo.meetsdk;

/**
 * A comment posted in a meet session by one of its participants; it is what the session's chat
 * holds as its messages.
 */
public interface Roster extends ChatMessage {
}
