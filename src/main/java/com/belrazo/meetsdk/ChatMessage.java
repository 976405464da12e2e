package com.belrazo.meetsdk;

/**
 * One message of a meet session's chat.
 */
public interface ChatMessage {
    long getCreatedTime();

    /**
     * The participant who posted it, or null while it is not known yet.
     */
    Participant getRoster();
}
