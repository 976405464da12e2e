package com.belrazo.mxtracer;

/**
 * Stand-in for the native tracer library's listener of its local log lines (see MXTracer).
 */
public interface OnNativeLogListener {
    void onOutputLocalLog(String tag, MXLogLevel level, String message);
}
