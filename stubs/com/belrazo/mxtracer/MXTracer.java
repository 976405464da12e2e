package com.belrazo.mxtracer;

/**
 * Stand-in for the Java face of the native tracer library, through which the native SDK and
 * media engines write their log lines; that library can't be had here. It keeps the level and
 * the listeners that the app sets; with no native engine here, no line reaches them.
 */
public final class MXTracer {
    private static volatile MXLogLevel logLevel = MXLogLevel.Info;
    private static volatile OnNativeLogListener nativeLogListener;
    private static volatile OnServerLogListener serverLogListener;

    private MXTracer() {
    }

    public static void setLogLevel(MXLogLevel level) {
        logLevel = level;
    }

    public static void setNativeLogListener(OnNativeLogListener listener) {
        nativeLogListener = listener;
    }

    public static void setServerLogListener(OnServerLogListener listener) {
        serverLogListener = listener;
    }
}
