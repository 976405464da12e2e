package com.belrazo.util;

import com.belrazo.sdk.Logger;

/**
 * The logging facade of the app. Messages take SLF4J-style "{}" placeholders, filled in order
 * from the arguments; a last argument that is a Throwable and fills no placeholder is logged as
 * the message's throwable. Formatted messages go to the {@link Logger} set with
 * {@link #setLogger(Logger)}, else to android.util.Log.
 * <p>
 * The level rises with verbosity: {@link #ERROR} 200, {@link #WARN} 300, {@link #INFO} 400,
 * {@link #DEBUG} 500, {@link #VERBOSE} 600. A message is written when its level is at most the
 * level set with {@link #setLogLevel(int)}; 400 writes errors, warnings and info.
 */
public final class Log {
    public static final int NONE = 0;
    public static final int ERROR = 200;
    public static final int WARN = 300;
    public static final int INFO = 400;
    public static final int DEBUG = 500;
    public static final int VERBOSE = 600;

    private static volatile Logger sLogger = new AndroidLogger();
    private static volatile int sLogLevel = VERBOSE;

    private Log() {
    }

    public static void setLogger(Logger logger) {
        sLogger = logger != null ? logger : new AndroidLogger();
    }

    public static Logger getLogger() {
        return sLogger;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean isLoggable(int level) {
        return level <= sLogLevel;
    }

    public static void v(String tag, String msg, Object... args) {
        if (isLoggable(VERBOSE)) {
            Throwable t = throwableOf(msg, args);
            String text = format(msg, args);
            if (t != null) sLogger.v(tag, text, t); else sLogger.v(tag, text);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        if (isLoggable(DEBUG)) {
            Throwable t = throwableOf(msg, args);
            String text = format(msg, args);
            if (t != null) sLogger.d(tag, text, t); else sLogger.d(tag, text);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        if (isLoggable(INFO)) {
            Throwable t = throwableOf(msg, args);
            String text = format(msg, args);
            if (t != null) sLogger.i(tag, text, t); else sLogger.i(tag, text);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        if (isLoggable(WARN)) {
            Throwable t = throwableOf(msg, args);
            String text = format(msg, args);
            if (t != null) sLogger.w(tag, text, t); else sLogger.w(tag, text);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (isLoggable(ERROR)) {
            Throwable t = throwableOf(msg, args);
            String text = format(msg, args);
            if (t != null) sLogger.e(tag, text, t); else sLogger.e(tag, text);
        }
    }

    /**
     * Fills each "{}" of the message with the next argument; "\{}" stays a literal "{}".
     * Arguments beyond the placeholders are left out, arrays are written with their elements.
     */
    public static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder(msg.length() + 16 * args.length);
        int from = 0;
        int argIndex = 0;
        while (argIndex < args.length) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            if (at > 0 && msg.charAt(at - 1) == '\\') {
                sb.append(msg, from, at - 1).append("{}");
                from = at + 2;
                continue;
            }
            sb.append(msg, from, at).append(toText(args[argIndex++]));
            from = at + 2;
        }
        sb.append(msg, from, msg.length());
        return sb.toString();
    }

    /** The last argument when it is a Throwable that no placeholder takes. */
    private static Throwable throwableOf(String msg, Object[] args) {
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            return null;
        }
        return countPlaceholders(msg) < args.length ? (Throwable) args[args.length - 1] : null;
    }

    private static int countPlaceholders(String msg) {
        int count = 0;
        if (msg != null) {
            for (int at = msg.indexOf("{}"); at >= 0; at = msg.indexOf("{}", at + 2)) {
                if (at == 0 || msg.charAt(at - 1) != '\\') {
                    count++;
                }
            }
        }
        return count;
    }

    private static String toText(Object arg) {
        if (arg instanceof Object[]) {
            return java.util.Arrays.deepToString((Object[]) arg);
        } else if (arg instanceof int[]) {
            return java.util.Arrays.toString((int[]) arg);
        } else if (arg instanceof long[]) {
            return java.util.Arrays.toString((long[]) arg);
        } else if (arg instanceof byte[]) {
            return java.util.Arrays.toString((byte[]) arg);
        }
        return String.valueOf(arg);
    }

    /** Writes to android.util.Log until the application sets its own logger. */
    private static final class AndroidLogger implements Logger {
        @Override
        public void v(String tag, String msg) {
            android.util.Log.v(tag, String.valueOf(msg));
        }

        @Override
        public void v(String tag, String msg, Throwable e) {
            android.util.Log.v(tag, String.valueOf(msg), e);
        }

        @Override
        public void d(String tag, String msg) {
            android.util.Log.d(tag, String.valueOf(msg));
        }

        @Override
        public void d(String tag, String msg, Throwable e) {
            android.util.Log.d(tag, String.valueOf(msg), e);
        }

        @Override
        public void i(String tag, String msg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }

        @Override
        public void i(String tag, String msg, Throwable e) {
            android.util.Log.i(tag, String.valueOf(msg), e);
        }

        @Override
        public void w(String tag, String msg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }

        @Override
        public void w(String tag, String msg, Throwable e) {
            android.util.Log.w(tag, String.valueOf(msg), e);
        }

        @Override
        public void e(String tag, String msg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg, Throwable e) {
            android.util.Log.e(tag, String.valueOf(msg), e);
        }
    }
}
