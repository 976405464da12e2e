package com.box.androidsdk.content;

/**
 * Stand-in for the Box SDK's BoxException.
 */
public class BoxException extends Exception {
    public BoxException(String message) {
        super(message);
    }
}
