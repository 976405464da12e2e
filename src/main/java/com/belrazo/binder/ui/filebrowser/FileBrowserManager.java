package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the source that DesktopBrowserFragment browses, as AuthManager does for the cloud
 * browser.
 */
public class FileBrowserManager {

    private static volatile FileBrowserManager instance = null;

    private AuthProvider authProvider = null;

    public static FileBrowserManager getInstance() {
        if (instance == null) {
            synchronized (FileBrowserManager.class) {
                if (instance == null) {
                    instance = new FileBrowserManager();
                }
            }
        }
        return instance;
    }

    public void setAuthProvider(AuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public AuthProvider getAuthProvider() {
        return authProvider;
    }

    /**
     * A source of the desktop browser.
     */
    public interface AuthProvider {
        /**
         * The name of the source, shown over its top folder.
         */
        String getTitle();

        int getBackTextRes();

        /**
         * The user left the browser with the left button.
         */
        void onBack(Activity activity);

        void authenticate(FragmentManager fragmentManager, Context context, String rootPath, String targetPath);

        /**
         * Called on every attach of the browser, with that browser as the provider's view.
         */
        FileProvider createProvider(FileBrowserCallbacks callbacks);
    }
}
