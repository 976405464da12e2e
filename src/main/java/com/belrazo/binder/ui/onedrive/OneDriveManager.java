/*
 * Keeps one process-wide OneDrive client and serves as the cloud browser's authentication
 * provider. login builds a client through the OneDrive SDK and stores it, and getClient returns it
 * or throws while signed out. createFileProvider wraps the stored client in an OneDriveProvider,
 * so it only works after a successful login. authorize logs the client out and, on success, clears
 * both the client and the logged-in flag.
 */
package com.belrazo.binder.ui.onedrive;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.concurrent.atomic.AtomicReference;

public class OneDriveManager implements AuthManager.AuthProvider {
    /**
     * A null value means signed out. It is set by a successful login and cleared after a
     * successful logout.
     */
    private final AtomicReference<IOneDriveClient> client = new AtomicReference<IOneDriveClient>();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OneDriveManager instance = null;

    /**
     * Set to true by the browser entry screen and reset to false on logout; it does not track the
     * client reference itself.
     */
    private boolean loggedIn = false;

    public static OneDriveManager getInstance() {
        if (instance == null) {
            synchronized (OneDriveManager.class) {
                if (instance == null) {
                    instance = new OneDriveManager();
                }
            }
        }

        return instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public String getRootPath() {
        // The browser's root label is the localized OneDrive string rather than a drive path.
        return SdkDelegate.getString(R.string.OneDrive);
    }

    @Override
    public void showAuthDialog(android.support.v4.app.FragmentManager fragmentManager, Context context, String sessionKey, String epUrl) {

    }

    @Override
    public int getSignOutTextRes() {
        return R.string.Sign_Out;
    }

    /**
     * With no client stored this does nothing. Otherwise it logs out, and only on success clears
     * the client, resets the flag and finishes the given activity; on failure a toast is shown and
     * the client is kept.
     */
    @Override
    public void authorize(final Activity activity) {
        if (client.get() == null)
            return;

        client.get().getAuthenticator().logout(new com.onedrive.sdk.concurrency.ICallback<Void>() {

            @Override
            public void success(Void result) {
                client.set(null);
                loggedIn = false;
                NavigationUtils.finishActivity(activity);
            }

            @Override
            public void failure(com.onedrive.sdk.core.ClientException e) {
                Toast.makeText(activity, "Logout error " + e, Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public FileProvider createFileProvider(CloudFileBrowserFragment listener) {
        // getClient throws UnsupportedOperationException when signed out, so the provider can be
        // created only after login has stored a client.
        return new OneDriveProvider(getClient(), listener);
    }

    /**
     * Synchronized together with login on this instance; the exception is what
     * OneDriveBrowserFragment catches to decide that a login is needed.
     */
    synchronized IOneDriveClient getClient() {
        if (client.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return client.get();
    }

    /**
     * The built client is stored before the caller's success runs, so code in that callback can
     * call getClient right away. Failures are passed straight through.
     */
    synchronized void login(Activity activity, final com.onedrive.sdk.concurrency.ICallback<Void> callback) {
        new OneDriveClient.Builder().fromConfig(buildAuthConfig()).loginAndBuildClient(activity,
                new com.onedrive.sdk.concurrency.ICallback<IOneDriveClient>() {

            @Override
            public void success(IOneDriveClient result) {
                client.set(result);
                callback.success((Void) null);
            }

            @Override
            public void failure(com.onedrive.sdk.core.ClientException e) {
                callback.failure(e);
            }

        });
    }

    /**
     * The MSA authenticator supplies the client id and asks for read-write drive access, the app
     * folder and offline access; SDK logging is set to Debug.
     */
    private IClientConfig buildAuthConfig() {
        IClientConfig configuration = com.onedrive.sdk.core.DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {

            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[] { "onedrive.readwrite", "onedrive.appfolder",
                        "wl.offline_access" };
            }
        });

        configuration.getLogger().setLoggingLevel(com.onedrive.sdk.logger.LoggerLevel.Debug);

        return configuration;
    }
}
