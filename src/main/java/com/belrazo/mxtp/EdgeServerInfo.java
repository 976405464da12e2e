package com.belrazo.mxtp;

/**
 * One edge server that a media transport may connect to: its availability zone, its address and
 * its UDP and TCP ports.
 */
public class EdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;

    @Override
    public String toString() {
        return "zone=[" + avaiabilityZone + "], server=[" + serverAddr + "], udp=[" + udpPort
                + "], tcp=[" + tcpPort + "]";
    }
}
