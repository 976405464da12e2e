package app.network;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

/**
 * Lets the HTTP client send a request again once when the server dropped a connection that it
 * kept open without answering; every other failure goes back to the executor, which tries the
 * next address itself.
 */
public class RetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return executionCount <= 1 && exception instanceof NoHttpResponseException;
    }
}
