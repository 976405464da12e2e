package com.belrazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrazo.sdk.Logger;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LogTest {

    /** Keeps what reaches the logger, as "level tag msg" and the throwable. */
    private static class RecordingLogger implements Logger {
        final List<String> lines = new ArrayList<>();
        Throwable lastThrowable;

        private void add(String level, String tag, String msg, Throwable e) {
            lines.add(level + " " + tag + " " + msg);
            lastThrowable = e;
        }

        @Override public void v(String tag, String msg) { add("v", tag, msg, null); }
        @Override public void v(String tag, String msg, Throwable e) { add("v", tag, msg, e); }
        @Override public void d(String tag, String msg) { add("d", tag, msg, null); }
        @Override public void d(String tag, String msg, Throwable e) { add("d", tag, msg, e); }
        @Override public void i(String tag, String msg) { add("i", tag, msg, null); }
        @Override public void i(String tag, String msg, Throwable e) { add("i", tag, msg, e); }
        @Override public void w(String tag, String msg) { add("w", tag, msg, null); }
        @Override public void w(String tag, String msg, Throwable e) { add("w", tag, msg, e); }
        @Override public void e(String tag, String msg) { add("e", tag, msg, null); }
        @Override public void e(String tag, String msg, Throwable e) { add("e", tag, msg, e); }
    }

    private final RecordingLogger logger = new RecordingLogger();

    @After
    public void tearDown() {
        Log.setLogger(null);
        Log.setLogLevel(Log.VERBOSE);
    }

    @Test
    public void placeholdersAreFilledInOrder() {
        Log.setLogger(logger);
        Log.i("T", "id={}, count={}", "b1", 3);
        assertEquals("i T id=b1, count=3", logger.lines.get(0));
    }

    @Test
    public void trailingThrowableGoesToTheLogger() {
        Log.setLogger(logger);
        IllegalStateException error = new IllegalStateException("x");
        Log.e("T", "failed", error);
        Log.w("T", "failed id={}", "b1", error);
        assertEquals("e T failed", logger.lines.get(0));
        assertEquals("w T failed id=b1", logger.lines.get(1));
        assertSame(error, logger.lastThrowable);
        // a throwable that fills a placeholder is text
        Log.d("T", "cause={}", error);
        assertNull(logger.lastThrowable);
    }

    @Test
    public void formatKeepsEscapedAndSurplusPlaceholders() {
        assertEquals("a {} b 1 {}", Log.format("a \\{} b {} {}", 1));
        assertEquals("plain {}", Log.format("plain {}"));
    }
}
