// Stand-in for the native VoIP audio engine's join configuration (a device, not rebuilt here):
// where the audio conference is and how to join it.
package com.belrazo.audio;

import com.belrazo.mxtp.EdgeServerInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioConfig {
    public boolean bJoinMuted;
    public final TransportConfig tpConfig = new TransportConfig();

    /**
     * The conference server and the identity to join it with.
     */
    public static class TransportConfig {
        public String meetId;
        public String token;
        public String serverAddr;
        public String serverUrl;
        public String rosterId;
        public int udpPort;
        public int tcpPort;
        public String zone;
        public String fingerprint;
        public final List<EdgeServerInfo> edgeServers = new ArrayList<>();

        public void addEdgeServer(EdgeServerInfo server) {
            edgeServers.add(server);
        }
    }
}
