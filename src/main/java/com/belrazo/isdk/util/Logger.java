package com.belrazo.isdk.util;

import com.belrazo.util.Log;

/**
 * Logging of the SDK core classes: each message goes on to the app's {@link Log}, so it follows
 * the logger and level that the application sets there.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
