package com.belrazo.meetsdk;

/**
 * A meet session as the meet SDK hands it to its listeners, with the types its events carry.
 */
public abstract class MeetSdkTypes {

    /**
     * The parts a meet session is made of; each is started and joined on its own.
     */
    public enum ComponentType {
        Audio,
        Video,
        ScreenShare,
        FilePresenting,
        Chat
    }

    /**
     * Recording as listeners see it: a resumed recording counts as Started.
     */
    public enum RecordingStatus {
        None,
        Started,
        Paused
    }

    /**
     * One dial-in number of a session and the location it serves.
     */
    public static class PhoneNumber {
        public String location;
        public String number;

        @Override
        public String toString() {
            return "[location=" + location + " number=" + number + "]";
        }
    }

    /**
     * What is needed to end or leave a meet later, after ending it failed: whether to end it for
     * everyone, when it failed, and the meet key.
     */
    public static class SessionLeaveInfo {
        public final boolean endMeet;
        public final long timestamp;
        public final String meetKey;

        public SessionLeaveInfo(boolean endMeet, long timestamp, String meetKey) {
            this.endMeet = endMeet;
            this.timestamp = timestamp;
            this.meetKey = meetKey;
        }

        /**
         * Two infos for the same meet and the same action are equal, whenever they failed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SessionLeaveInfo)) return false;
            SessionLeaveInfo other = (SessionLeaveInfo) o;
            return endMeet == other.endMeet && (meetKey == null ? other.meetKey == null : meetKey.equals(other.meetKey));
        }

        @Override
        public int hashCode() {
            return (meetKey == null ? 0 : meetKey.hashCode()) * 31 + (endMeet ? 1 : 0);
        }

        @Override
        public String toString() {
            return "[meetKey=" + meetKey + " endMeet=" + endMeet + " timestamp=" + timestamp + "]";
        }
    }

    /**
     * Events of a joined session.
     */
    public interface SessionCallback {
        void onSessionStartReconnecting(MeetSdkTypes session);

        void onSessionReconnected(MeetSdkTypes session);

        void onSessionReconnectTimeout(MeetSdkTypes session);

        void onRecordingStatusChanged(MeetSdkTypes session, RecordingStatus status);

        void onComponentStarted(MeetSdkTypes session, ComponentType type);

        void onComponentStopped(MeetSdkTypes session, ComponentType type);

        void onRosterEnter(MeetSdkTypes session, Participant participant);

        void onRosterUpdate(MeetSdkTypes session, Participant participant);

        void onRosterLeft(MeetSdkTypes session, Participant participant);

        void onSessionEnded(MeetSdkTypes session);

        void onSessionLockChanged(boolean locked);
    }
}
