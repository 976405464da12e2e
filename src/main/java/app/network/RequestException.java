package app.network;

/**
 * A request that can't be built, such as one for a malformed URL.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
