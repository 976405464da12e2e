package com.box.androidsdk.content;

/**
 * Stand-in for the Box SDK's BoxConfig (the Box SDK is not served here): the app's Box client
 * settings.
 */
public class BoxConfig {
    public static String CLIENT_ID;
    public static String CLIENT_SECRET;
    public static String REDIRECT_URL;
    public static boolean IS_LOG_ENABLED;

    private BoxConfig() {
    }
}
