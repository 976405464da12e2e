package app.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An HTTP POST to a host: its path, body and headers, how often and how long it may be tried,
 * whether it follows redirects, and how its answer is read. The executor fills in the times.
 */
public class HttpRequest extends BaseRequest {
    /** The host of the URL and the ports to try it on; -1 for the scheme's own port. */
    public final String host;
    public final int[] ports;
    public String path;
    public byte[] body;
    public boolean useHttps;
    public final Map<String, String> headers = new HashMap<>();
    /** The key that tags each attempt in its headers and report. */
    public String requestKey = UUID.randomUUID().toString();
    /** The binder the request is for, written into its reports. */
    public String binderId;
    /** The kind of network the request goes over, written into its reports. */
    public int networkType;
    /** Attempts after the first one. */
    public int maxRetries = 2;
    /** Past this many milliseconds, the last address is tried once more and no other. */
    public long slowThresholdMs = 30000;
    public boolean followRedirect = true;
    /** Whether the body of the answer is read into the result, at most maxBodySize bytes. */
    public boolean readToBuffer = true;
    public int maxBodySize = 1024 * 1024;
    /** Set while the request is being dropped. */
    public volatile boolean pendingDelete;
    /** When the executor started the request, in milliseconds. */
    public long startTime;
    private volatile RequestReport lastReport;

    public HttpRequest(String host, int[] ports) {
        this.host = host;
        this.ports = ports;
    }

    @Override
    public String getKey() {
        return requestKey;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Called with the report of each attempt; a request keeps the latest one.
     */
    public void onReport(RequestReport report) {
        lastReport = report;
    }
}
