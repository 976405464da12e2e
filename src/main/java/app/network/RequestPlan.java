package app.network;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The addresses that a request's attempts go to, in turn: the host's IP addresses first, on
 * each port, then the host name itself on its first port, last. An attempt on an IP address
 * names the host in its headers.
 */
public class RequestPlan {
    public final List<HostAddress> addresses = new ArrayList<>();
    /** host:port, which the reports are grouped by. */
    public final String cacheKey;
    /** The first IP address of the host, or "" when it can't be resolved. */
    public String ip = "";

    public RequestPlan(HttpRequest request) {
        int firstPort = request.ports.length > 0 ? request.ports[0] : -1;
        cacheKey = request.host + ":" + firstPort;
        try {
            for (InetAddress address : InetAddress.getAllByName(request.host)) {
                String hostAddress = address.getHostAddress();
                if (ip.isEmpty()) {
                    ip = hostAddress;
                }
                // an IPv6 address stands in brackets in a URL, as the host of such a URL does
                if (address instanceof Inet6Address) {
                    hostAddress = "[" + hostAddress + "]";
                }
                if (!hostAddress.equals(request.host)) {
                    for (int port : request.ports) {
                        addresses.add(new HostAddress(hostAddress, port));
                    }
                }
            }
        } catch (UnknownHostException e) {
            NetworkLogger.warn();
        }
        addresses.add(new HostAddress(request.host, firstPort));
    }
}
