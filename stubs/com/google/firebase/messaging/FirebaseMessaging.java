package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging: keeps the auto-init setting; with no push service
 * nothing is started by it.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
