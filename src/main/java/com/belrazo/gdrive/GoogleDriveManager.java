/*
 * Holds the process-wide Google Drive state that the sign-in fragment and the file source share.
 * That state is an OAuth2 account credential with the full Drive scope, the Drive client built
 * from it and a ready flag. initService must run before getService is used and before initDrive,
 * which builds the client from that credential. GoogleDriveSource calls initDrive on its first
 * listing once setReady(true) has been called. As the AuthManager provider it hands out
 * GoogleDriveSource instances, and it signs out by forgetting the stored account and dropping both
 * the credential and the client.
 */
package com.belrazo.gdrive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

import java.util.Arrays;

public class GoogleDriveManager implements AuthManager.AuthProvider {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile GoogleDriveManager instance = null;
    private com.google.api.services.drive.Drive drive = null;
    private boolean ready = false;
    /**
     * Null until initService runs, and null again after authorize.
     */
    com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential service;

    private static final String[] SCOPES = {"https://www.googleapis.com/auth/drive"};

    /**
     * Global instance of the HTTP transport.
     */
    private HttpTransport transport = com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport();
    private com.google.api.client.json.JsonFactory jacksonFactory = com.google.api.client.json.jackson2.JacksonFactory.getDefaultInstance();

    public com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential getService()
    {
        return service;
    }

    public static GoogleDriveManager getInstance() {
        if (instance == null) {
            synchronized (GoogleDriveManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new GoogleDriveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Configure Service
     */
    public void initService()
    {
        // ExponentialBackOff makes the credential retry failed token requests with growing delays.
        service = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(
              SdkDelegate.getContext(), Arrays.asList(SCOPES))
              .setBackOff(new ExponentialBackOff());

    }


    // -- Implementation of Google Drive AuthProvider --

    @Override
    public String getRootPath() {
        // The root path is the localized Google Drive label, not a Drive folder id.
        return SdkDelegate.getString(R.string.Google_Drive);
    }

    @Override
    public int getSignOutTextRes() {
        return com.belrazo.binder.R.string.Sign_Out;
    }

    @Override
    public void showAuthDialog(android.support.v4.app.FragmentManager manager, Context context, String userId, String name) {

    }

    @Override
    public void authorize(Activity activity) {
        // Clear the setting
        SharedPreferences settings = activity.getSharedPreferences(
              "googleAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null for a key removes it, so pickAccount later reads its null default and shows
        // the chooser again.
        editor.putString("accountName", null);
        editor.commit();
        // The selected account is cleared on the credential before the reference to it is dropped
        // two lines below.
        service.setSelectedAccountName((String)null);
        drive = null;
        service = null;
        NavigationUtils.finishActivity(activity);
    }

    @Override
    public FileProvider createFileProvider(CloudFileBrowserFragment browser) {
        // drive may still be null here; GoogleDriveSource.listFiles builds it once the ready flag
        // is set.
        return new GoogleDriveSource(drive);
    }

    public void configure(String accessToken,
                          com.google.api.client.googleapis.auth.oauth2.GoogleCredential acredential,
                          HttpTransport atransport,
                          com.google.api.client.json.JsonFactory ajacksonFactory) {
    }

    public com.google.api.services.drive.Drive getDrive() {
        return drive;
    }

    public boolean isReady() {
        return ready;
    }


    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Uses the current service as the request initializer, so initService must have run; each call
     * replaces drive with a new client.
     */
    public void initDrive() {
        drive =
                new com.google.api.services.drive.Drive
                        .Builder(transport, jacksonFactory, service)
                        .setApplicationName("acmefiles")
                        .build();

    }
}
