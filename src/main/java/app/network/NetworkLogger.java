package app.network;

import com.belrazo.util.Log;

/**
 * Marks the steps of the network requests in the log: each call writes where it was made from
 * (class, method and line) at its level.
 */
public final class NetworkLogger {
    private static final String TAG = "Network";

    private NetworkLogger() {
    }

    /** The caller of the logging method. */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement at = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        String className = at.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + at.getMethodName() + ":" + at.getLineNumber();
    }

    public static void verbose() {
        if (Log.isLoggable(Log.VERBOSE)) {
            Log.v(TAG, caller());
        }
    }

    public static void debug() {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.d(TAG, caller());
        }
    }

    public static void warn() {
        Log.w(TAG, caller());
    }
}
