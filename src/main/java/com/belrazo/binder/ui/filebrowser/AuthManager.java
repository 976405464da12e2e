/*
 * Holds one process-wide AuthProvider that cloud file browsing depends on: the browser fragment
 * asks it for a FileProvider, its root path, its sign-out label and its authorization flows. The
 * provider must be set before a browser attaches, or the fragment finds none and pops itself.
 */
package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class AuthManager {

    private static volatile AuthManager instance = null;

    private AuthProvider authProvider = null;

    public static AuthManager getInstance() {
        // Double-checked locking; the volatile field keeps a second thread from seeing a
        // half-built instance.
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public static AuthProvider getAuthProvider() {
        return AuthManager.getInstance().authProvider;
    }

    public interface AuthProvider {
        public FileProvider createFileProvider(CloudFileBrowserFragment client);

        public void authorize(Activity context);

        public void showAuthDialog(FragmentManager fragmentManager, Context context, String initCallback, String requestFrom);

        public int getSignOutTextRes();

        public String getRootPath();
    }
}
