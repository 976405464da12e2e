package com.radaee.util;

/**
 * Stand-in for the Radaee PDF library's RadaeePluginCallback: the reader's show and close events,
 * which nothing listens to here.
 */
public class RadaeePluginCallback {
    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }
}
