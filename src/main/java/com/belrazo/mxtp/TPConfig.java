package com.belrazo.mxtp;

import java.util.ArrayList;
import java.util.List;

/**
 * Where and how a media transport connects to a meet's media server: the meet and the roster
 * entry it speaks for, its token, the server's address, URL and ports, the user's zone, the
 * server certificate's fingerprint, and the edge servers it may go through instead.
 */
public class TPConfig {
    public String meetId;
    public String rosterId;
    public String token;
    public String serverAddr;
    public String serverUrl;
    public int udpPort;
    public int tcpPort;
    public String zone;
    public String fingerprint;
    private final List<EdgeServerInfo> edgeServers = new ArrayList<>();

    /**
     * Adds a copy of the edge server as it is now, so that the caller may fill the same object
     * again for the next one.
     */
    public void addEdgeServer(EdgeServerInfo server) {
        EdgeServerInfo copy = new EdgeServerInfo();
        copy.avaiabilityZone = server.avaiabilityZone;
        copy.serverAddr = server.serverAddr;
        copy.udpPort = server.udpPort;
        copy.tcpPort = server.tcpPort;
        edgeServers.add(copy);
    }
}
