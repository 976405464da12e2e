package app.network;

/**
 * A request that HttpRequestExecutor runs, known by its key in the logs and reports.
 */
public abstract class BaseRequest {

    /**
     * @return the key of this request
     */
    public abstract String getKey();
}
