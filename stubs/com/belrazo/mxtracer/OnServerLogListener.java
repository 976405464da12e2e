package com.belrazo.mxtracer;

/**
 * Stand-in for the native tracer library's listener of the log lines meant for the server (see
 * MXTracer).
 */
public interface OnServerLogListener {
    void onOutputServerLog(String domain, int level, String log);
}
