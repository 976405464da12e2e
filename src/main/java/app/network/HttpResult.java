package app.network;

/**
 * The outcome of an attempt, with the server's answer and the times it took, in milliseconds.
 */
public class HttpResult extends HttpResponse {
    public org.apache.http.HttpResponse response;
    public int connectTime;
    public int readTime;
    public int totalTime;
}
