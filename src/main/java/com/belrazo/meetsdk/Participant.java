package com.belrazo.meetsdk;

/**
 * A participant of a meet session, as the meet SDK reports it in its roster events.
 */
public interface Participant {

    /**
     * VoIP state of a participant: not in VoIP, muted or speaking.
     */
    enum AudioStatus {
        None,
        Mute,
        Unmute
    }

    /**
     * Telephony state of a participant: not dialed in, muted or speaking.
     */
    enum AudioState {
        None,
        Mute,
        Unmute
    }

    enum VideoStatus {
        NotIn,
        InCameraOff,
        InCameraOn
    }

    String getId();

    /**
     * The roster id, which keys the participant in the session.
     */
    String getRosterId();

    boolean isMyself();

    AudioStatus getAudioComponentStatus();

    AudioState getAudioStatus();

    VideoStatus getVideoStatus();
}
