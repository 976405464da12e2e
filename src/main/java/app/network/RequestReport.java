package app.network;

/**
 * What an attempt of a request did: where it went, how long each step took, how much it sent
 * and read, and how it ended. Times are in milliseconds.
 */
public class RequestReport {
    public String requestTag;
    public String cacheKey;
    public String binderId;
    public String ip;
    public HostAddress hostAddress;
    public String url;
    public String redirectUrl;
    public int networkType;
    public boolean useHttps;
    public int maxRetries;
    public int retryIndex;
    /** Whether the attempt went to an IP address rather than the host name. */
    public boolean isLast;
    /** Whether the attempt went straight to the last address because the request was slow. */
    public boolean jumped;
    public boolean isRedirect;
    public int totalTime;
    public int sendCost;
    public int connectCost;
    public int readCost;
    public int requestCost;
    public int totalCost;
    public long bodySize;
    public int responseSize;
    public String contentType;
    public int errorCode;
    public String errorType;
    public String errorMessage;
    /** 1 when the request failed for good, else 0. */
    public int failed;
    /** Whether this was the request's last attempt. */
    public boolean finished;

    @Override
    public String toString() {
        return "tag=" + requestTag + ", key=" + cacheKey + ", binder=" + binderId + ", ip=" + ip
                + ", address=" + hostAddress + ", url=" + url + ", redirect=" + redirectUrl
                + ", network=" + networkType + ", https=" + useHttps + ", retry=" + retryIndex + "/" + maxRetries
                + ", jumped=" + jumped + ", send=" + sendCost + ", connect=" + connectCost + ", read=" + readCost
                + ", request=" + requestCost + ", total=" + totalCost + ", body=" + bodySize
                + ", response=" + responseSize + ", type=" + contentType + ", code=" + errorCode
                + ", error=" + errorType + " " + errorMessage + ", failed=" + failed + ", finished=" + finished;
    }
}
