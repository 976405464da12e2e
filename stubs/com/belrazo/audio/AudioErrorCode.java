// Stand-in for the native VoIP audio engine's error codes (a device, not rebuilt here): the codes
// that the plain in-process AudioController reports.
package com.belrazo.audio;

public enum AudioErrorCode {
    None(0),
    InvalidState(1),
    InvalidConfig(2),
    NotJoined(3),
    UnknownPeer(4);

    private final int value;

    AudioErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
