package com.google.firebase.iid;

import java.io.IOException;

/**
 * Stand-in for Firebase's FirebaseInstanceId, a push service that is not served here: there is
 * no push, so no instance ever gets a registration token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null, as Firebase answers while no token has been issued. */
    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {
    }
}
