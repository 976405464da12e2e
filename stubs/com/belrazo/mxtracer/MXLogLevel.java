package com.belrazo.mxtracer;

/**
 * Stand-in for the log levels of the native tracer library (see MXTracer), from the most to the
 * least verbose.
 */
public enum MXLogLevel {
    Debug,
    Info,
    Warn,
    Error
}
