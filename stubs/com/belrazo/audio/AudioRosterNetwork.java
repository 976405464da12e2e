// Stand-in for the native VoIP audio engine's network report (a device, not rebuilt here): the
// network quality of one audio roster.
package com.belrazo.audio;

public class AudioRosterNetwork {
    public long ssrc;
    public Quality quality;

    public AudioRosterNetwork(long ssrc, Quality quality) {
        this.ssrc = ssrc;
        this.quality = quality;
    }

    public enum Quality {
        Unknown(0),
        Good(1),
        Normal(2),
        Bad(3);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
