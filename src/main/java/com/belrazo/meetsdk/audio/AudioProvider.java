package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioRoster;
import com.belrazo.meetsdk.AudioSession;

import java.util.List;

/**
 * The VoIP audio component of a session, with what the session needs to drive it.
 */
public interface AudioProvider extends AudioSession {

    /**
     * How to join the audio.
     */
    class AudioJoinParams {
        public boolean muted;

        @Override
        public String toString() {
            return "[muted=" + muted + "]";
        }
    }

    /**
     * Told once when the audio has been left.
     */
    interface AudioLeftListener {
        void onLeft(AudioSession audioSession);
    }

    /**
     * Told of the audio rosters that the audio engine updates or loses.
     */
    interface AudioRostersListener {
        void onRostersUpdated(List<AudioRoster> rosters);

        void onRostersLeft(List<AudioRoster> rosters);
    }
}
