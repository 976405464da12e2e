/*
 * Rebuilds the Logback setup in code so that every SLF4J message goes to logcat. configure clears
 * the current logger context and starts a message-only encoder. It then attaches a started logcat
 * appender to the root logger at DEBUG level.
 */
package com.belrazo.binder;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.LoggerFactory;

public class LogbackConfigurator {

    /**
     * volatile lets the unlocked first check in getInstance see an instance that is fully
     * constructed.
     */
    private static volatile LogbackConfigurator instance;

    public static LogbackConfigurator getInstance() {
        if (instance == null) {
            synchronized (LogbackConfigurator.class) {
                if (instance == null) {
                    instance = new LogbackConfigurator();
                }
            }
        }
        return instance;
    }

    public void configure() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops any appenders and levels set up earlier, so calling configure again does not
        // attach a second logcat appender.
        context.reset();
        // setup formatter
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        // The pattern keeps only the message and a newline; logcat supplies its own tag and level.
        encoder.setPattern("%msg%n");
        encoder.setContext(context);
        // The encoder is started before the appender gets it, and the appender is started before
        // it joins the root logger.
        encoder.start();

        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // At DEBUG, trace output is dropped, so Log.v calls, which BaseApplication maps to trace,
        // never reach logcat.
        rootLogger.setLevel(Level.DEBUG);

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(encoder);
        logcatAppender.setName("logcat");
        logcatAppender.start();

        rootLogger.addAppender(logcatAppender);
    }

}
