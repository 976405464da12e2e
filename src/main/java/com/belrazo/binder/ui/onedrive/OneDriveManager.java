package com.belrazo.binder.ui.onedrive;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.d.a.a.g;
import com.d.a.c.e;
import com.d.a.d.i;
import com.d.a.d.v;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.ProviderRegistry;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance per process holds the signed-in client for every browser screen.
 */
public class OneDriveManager implements ProviderRegistry.AuthProvider {
    private final AtomicReference<i> client = new AtomicReference<i>();

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OneDriveManager instance = null;

    /**
     * This flag is set by callers and is cleared only by a successful logout. It is not derived
     * from the client.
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
    public String getTitle() {
        return SdkDelegate.getString(R.string.OneDrive);
    }

    @Override
    public void authenticate(android.support.v4.app.FragmentManager fragmentManager, Context context, String sessionKey, String epUrl) {

    }

    @Override
    public int getSignOutTitleRes() {
        return R.string.Sign_Out;
    }

    @Override
    public void logout(final Activity activity) {
        if (client.get() == null)
            return;

        client.get().a().a(new com.d.a.b.c_2<Void>() {

            @Override
            public void a(Void result) {
                // The client and flag are cleared only on success. After a failed logout the old
                // client is kept.
                client.set(null);
                loggedIn = false;
                NavigationUtils.finishActivity(activity);
            }

            @Override
            public void a(com.d.a.c.b_2 e) {
                Toast.makeText(activity, "Logout error " + e, Toast.LENGTH_LONG).show();
            }

        });
    }

    @Override
    public FileProvider createProvider(FileBrowserFragment listener) {
        return new OneDriveProvider(getClient(), listener);
    }

    /**
     * Throws instead of returning null. OneDriveBrowserFragment uses this exception to decide to
     * start a sign-in.
     */
    synchronized i getClient() {
        if (client.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return client.get();
    }

    synchronized void login(Activity activity, final com.d.a.b.c_2<Void> callback) {
        new v.a_2().a(buildAuthConfig()).a(activity,
                new com.d.a.b.c_2<i>() {

            @Override
            public void a(i result) {
                // The client is stored before the callback runs, so getClient succeeds when the
                // callback opens the browser and createProvider is called.
                client.set(result);
                callback.a((Void) null);
            }

            @Override
            public void a(com.d.a.c.b_2 e) {
                // Sign-in errors are passed on unchanged, and no client is stored.
                callback.a(e);
            }

        });
    }

    private e buildAuthConfig() {
        e configuration = com.d.a.c.c_2.a(new g() {

            @Override
            public String a() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] b() {
                return new String[] { "onedrive.readwrite", "onedrive.appfolder",
                        "wl.offline_access" };
            }
        });

        configuration.e().a(com.d.a.g.c_2.Debug);

        return configuration;
    }
}
