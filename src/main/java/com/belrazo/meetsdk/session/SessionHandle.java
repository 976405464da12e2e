/*
 * Groups the types shared by meeting sessions. It has a settings accessor, listeners for session
 * lifecycle and for presenter or host changes, plain data holders for session info and join
 * configuration, recording states with numeric codes, and listeners for session sync progress and
 * expiry.
 */
package com.belrazo.meetsdk.session;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.meetsdk.MeetSdkTypes;

public interface SessionHandle {
    BinderService getSettings();

    interface LifeCycleListener {
        void onSessionEnded();

        void onSessionEndFailed(MeetSdkTypes.SessionLeaveInfo info, int errorCode, String message);
    }

    interface StateListener {
        void onPresenterChanged();

        void onHostChanged();
    }

    class SessionInfo {
        public String topic;
        public String sessionId;
        public boolean autoRecordEnabled;

        /**
         * Prints the three base fields in brackets, for example "[topic=Demo sessionId=42
         * autoRecordEnabled=false]".
         */
        public String toString() {
            return "[topic=" + this.topic + " sessionId=" + this.sessionId + " autoRecordEnabled=" + this.autoRecordEnabled + "]";
        }
    }

    /**
     * A config is also a SessionInfo, so it carries topic, id and auto-record flag; its toString
     * prints those plus meetBinderId only, leaving the other fields out of logs.
     */
    class SessionConfig extends SessionInfo {
        public String meetBinderId;
        public String displayName;
        public UserBoard binder;
        public boolean muteOnJoin;
        public boolean hostMode;
        public String title;
        /** The board the meet is started from, sent as its original board. */
        public String originalBinderId;
        /** The kind of call the meet is started for. */
        public int callType;

        public SessionConfig() {
        }

        public String toString() {
            return super.toString() + " meetBinderId=" + meetBinderId;
        }
    }

    /**
     * Codes are spaced by ten; fromValue maps a code back by linear search over values() and falls
     * back to STOPPED for any unmatched code, so 20 gives PAUSED while 15 gives STOPPED.
     */
    enum RecordingState {
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);

        final int value;

        RecordingState(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static RecordingState fromValue(int value) {
            RecordingState[] statuses = values();
            int count = statuses.length;

            for (int index = 0; index < count; ++index) {
                RecordingState status = statuses[index];
                if (status.getValue() == value) {
                    return status;
                }
            }

            return STOPPED;
        }
    }

    interface SessionEventListener {
        void onSessionUpToDate(MeetSdkTypes session);

        void onProgress(MeetSdkTypes session, long progress);

        void onSessionExpired(MeetSdkTypes meetInfo);
    }
}
