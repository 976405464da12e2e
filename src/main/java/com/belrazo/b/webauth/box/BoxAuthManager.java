/*
 * Holds the Box sign-in state as a process-wide singleton and exposes it to the file browser as an
 * AuthManager.AuthProvider. BoxAuthFragment stores the session and sets the logged-in flag after a
 * successful sign-in. createFileProvider later wraps that same session in a BoxFileProvider. The
 * authorize method, reached from the browser's sign-out entry, logs the session out, clears it and
 * finishes the activity.
 */
package com.belrazo.b.webauth.box;

import android.app.Activity;
import android.content.Context;

import com.box.androidsdk.content.models.BoxSession;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class BoxAuthManager implements AuthManager.AuthProvider {

    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BoxAuthManager instance;

    private boolean loggedIn = false;
    private BoxSession session = null;

    /**
     * The lock is taken only while the instance is still null, so calls after the first return
     * without synchronizing.
     */
    public static BoxAuthManager getInstance() {
        if (instance == null) {
            synchronized (BoxAuthManager.class) {
                if (instance == null) {
                    instance = new BoxAuthManager();
                }
            }
        }

        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setSession(BoxSession session) {
        this.session = session;
    }

    /**
     * Get the name of the file provider
     *
     * @return the provider name
     */
    @Override
    public String getRootPath() {
        String text = SdkDelegate.getString(R.string.Box);

        return text;
    }

    @Override
    public int getSignOutTextRes() {
        return com.belrazo.binder.R.string.Sign_Out;
    }

    /**
     * Creates the file provider backed by the current Box session.
     */
    @Override
    public FileProvider createFileProvider(CloudFileBrowserFragment fbFragment) {
        // Uses whatever session is held at the time of the call.
        FileProvider provider = new BoxFileProvider(session);
        return provider;
    }

    /**
     * Logs out of Box and closes the activity.
     */
    @Override
    public void authorize(Activity activity) {
        // Logs out and drops the session before the activity is finished.
        if (session != null) {
            session.logout();
            session = null;
        }

        setLoggedIn(false);
        NavigationUtils.finishActivity(activity);
    }

    @Override
    public void showAuthDialog(android.support.v4.app.FragmentManager fm, Context context, String bid, String authHeader) {

    }
}
