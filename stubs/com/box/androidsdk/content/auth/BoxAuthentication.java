package com.box.androidsdk.content.auth;

/**
 * Stand-in for the Box SDK's BoxAuthentication: the sign-in events of a session.
 */
public class BoxAuthentication {

    public interface AuthListener {
        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception exception);

        void onRefreshed(BoxAuthenticationInfo info);

        void onLoggedOut(BoxAuthenticationInfo info, Exception exception);
    }

    /** What is known of a sign-in; with no account signed in, nothing. */
    public static class BoxAuthenticationInfo {
    }
}
