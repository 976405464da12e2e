package com.box.androidsdk.content.models;

import android.content.Context;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;

/**
 * Stand-in for the Box SDK's BoxSession, a cloud-storage sign-in that is not served here: signing
 * in always fails, so no account is ever signed in.
 */
public class BoxSession {
    private BoxAuthentication.AuthListener listener;

    public BoxSession(Context context) {
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        this.listener = listener;
    }

    public void authenticate(Context context) {
        if (listener != null) {
            listener.onAuthFailure(new BoxAuthentication.BoxAuthenticationInfo(),
                    new BoxException("Box sign-in is not available"));
        }
    }

    public void logout() {
        if (listener != null) {
            listener.onLoggedOut(new BoxAuthentication.BoxAuthenticationInfo(), null);
        }
    }
}
