package com.belrazo.binder.core;

/**
 * Told when a meet nears the end of the time the plan allows, and when it reached it. MeetState
 * holds a single instance, null unless the app that embeds the meetings sets one.
 */
public interface ExpirationListener {
    /**
     * @param leftTime  the time left, in milliseconds
     * @param totalTime the time the plan allows, in milliseconds
     */
    void onMeetWillExpire(String sessionId, long leftTime, long totalTime);

    /**
     * @param limit the time the plan allows, in milliseconds
     */
    void onMeetExpired(String sessionId, long limit);
}
