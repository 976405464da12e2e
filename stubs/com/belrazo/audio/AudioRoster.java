// Stand-in for the native VoIP audio engine's roster entry (a device, not rebuilt here): one
// participant of the audio conference, by its ssrc.
package com.belrazo.audio;

public class AudioRoster {
    public long ssrc;
    public boolean isMuted;

    public AudioRoster(long ssrc, boolean isMuted) {
        this.ssrc = ssrc;
        this.isMuted = isMuted;
    }

    @Override
    public String toString() {
        return "[ssrc=" + ssrc + " isMuted=" + isMuted + "]";
    }
}
