package com.belrazo.sdk;

/**
 * Receives the messages of {@link com.belrazo.util.Log} once they are formatted: one method per
 * level, each with and without a throwable. The application sets its own with
 * {@code Log.setLogger}.
 */
public interface Logger {

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable e);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable e);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable e);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable e);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable e);
}
