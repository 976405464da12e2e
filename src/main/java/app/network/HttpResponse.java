package app.network;

/**
 * The outcome of a request: 0 when its answer was read, an HTTP status other than 200, or a
 * negative code that tells what failed; and the body that was read.
 */
public class HttpResponse {
    public int code;
    public byte[] data;
}
