package app.network;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Small helpers for the URLs and errors of the network requests.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The URL without surrounding blanks, with "http://" in front when it names no scheme.
     */
    public static String normalizeUrl(String url) {
        String trimmed = url == null ? "" : url.trim();
        return trimmed.contains("://") ? trimmed : "http://" + trimmed;
    }

    /**
     * @return the host of the URL, or "" when it is malformed
     */
    public static String getHost(String url) {
        try {
            return new URL(normalizeUrl(url)).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * @return the kind of the error and its message, and those of its cause
     */
    public static String getErrorDescription(Throwable error) {
        StringBuilder sb = new StringBuilder(error.getClass().getSimpleName()).append(": ").append(error.getMessage());
        Throwable cause = error.getCause();
        if (cause != null && cause != error) {
            sb.append(" (").append(cause.getClass().getSimpleName()).append(": ").append(cause.getMessage()).append(')');
        }
        return sb.toString();
    }
}
