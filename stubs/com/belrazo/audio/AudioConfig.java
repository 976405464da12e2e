// Stand-in for the native VoIP audio engine's join configuration (a device, not rebuilt here):
// where the audio conference is and how to join it.
package com.belrazo.audio;

import com.belrazo.mxtp.TPConfig;

public class AudioConfig {
    public boolean bJoinMuted;
    public final TPConfig tpConfig = new TPConfig();
}
