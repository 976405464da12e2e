package com.belrazo.meetsdk;

import java.util.List;

/**
 * The VoIP audio of a meet session once it is joined.
 */
public interface AudioSession {

    /**
     * Network quality of a participant's audio, as the audio engine rates it.
     */
    enum NetworkQuality {
        Unknown(0),
        Good(1),
        Normal(2),
        Bad(3);

        private final int value;

        NetworkQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A value the engine does not rate gives Unknown.
         */
        public static NetworkQuality fromValue(int value) {
            for (NetworkQuality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
            return Unknown;
        }
    }

    /**
     * The network quality of one participant.
     */
    class MeetUserEvent {
        public Participant participant;
        public NetworkQuality quality;

        @Override
        public String toString() {
            return "[participant=" + participant + " quality=" + quality + "]";
        }
    }

    /**
     * Events of the joined audio.
     */
    interface AudioEventListener {
        void onJoining(AudioSession session);

        void onJoined(AudioSession session);

        void onError(AudioSession session, MeetError error);

        void onNetworkQuality(AudioSession session, List<MeetUserEvent> events);

        void onActiveSpeakers(AudioSession session, List<Participant> speakers);
    }

    void muteSelf(AsyncCallback<Void> callback);

    void unmuteSelf(AsyncCallback<Void> callback);

    /**
     * Leaves the audio; the callback completes once it is left.
     */
    void quitVoip(AsyncCallback<Void> callback);
}
