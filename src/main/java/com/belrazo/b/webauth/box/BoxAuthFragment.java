/*
 * Signs the user in to Box as soon as the fragment is created, then opens the cloud file browser.
 * onCreate keeps the host activity in a static field, sets the SDK's client configuration, and
 * starts a BoxSession with this fragment as its auth listener. On success, onAuthCreated hands the
 * session to the BoxAuthManager singleton and registers that singleton as the AuthManager
 * provider. It then forwards the fragment's arguments to a new file browser activity and finishes
 * the host. On failure, the host is simply finished. Both callbacks clear the static activity.
 */
package com.belrazo.b.webauth.box;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.util.NavigationUtils;

public class BoxAuthFragment extends BaseFragment2 implements
        View.OnClickListener,
        BoxAuthentication.AuthListener,
        ActionBarProvider {
    /**
     * Created in authenticateBox and handed to BoxAuthManager once sign-in succeeds.
     */
    BoxSession session = null;
    /**
     * Kept statically so onAuthCreated can still navigate when getActivity() returns null by the
     * time the callback arrives; let go once the sign-in has ended.
     */
    private static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();
        //Enable SDK LOG for debugging
        BoxConfig.IS_LOG_ENABLED = true;

        //Configure the client ID, client secret, and redirect URL to authenticate
        configureBoxCredentials();
        // The client configuration is set first so that it is already in place when the session is
        // created and authenticated.
        authenticateBox();
    }

    private void authenticateBox() {
        //Perform authentication by creating a Box Authentication session
        session = new BoxSession(this.getActivity());
        //Set listeners
        session.setSessionAuthListener(this);
        // The outcome arrives later through the listener set above, in onAuthCreated or
        // onAuthFailure.
        session.authenticate(this.getActivity());
    }

    private void configureBoxCredentials() {
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://api.box.com";
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        // The manager must hold the session before the browser starts, because its
        // createFileProvider builds the BoxFileProvider from that session.
        BoxAuthManager.getInstance().setLoggedIn(true);
        BoxAuthManager.getInstance().setSession(session);

        Bundle bundle = new Bundle();

        String downloadsPath = getDownloadsPath();
        bundle.putString("downloads", downloadsPath);
        //Add 'from' key for update text
        String text = getRequestFrom();
        bundle.putString("REQUEST_FROM", text);
        bundle.putBoolean("flattened", this.isFlattened());
        // In Box, "0" is the id of the root folder; the browser passes it to
        // BoxFileProvider.listFiles as the folder to list.
        bundle.putString("arg_root_dir", "0");

        // BinderFolderVO is forwarded only when the caller supplied it; otherwise the bundle has
        // no such key.
        if (super.getArguments() != null && super.getArguments().containsKey("BinderFolderVO")) {
            bundle.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        }

        // Registering this provider makes the file browser read from Box through BoxAuthManager.
        AuthManager.getInstance().setAuthProvider(BoxAuthManager.getInstance());
        // Falls back to the static activity when the fragment is no longer attached.
        Activity hostActivity = this.getActivity() != null ? this.getActivity() : activity;
        NavigationUtils.startStackActivity(hostActivity, MXFileBrowserActivity.class, CloudFileBrowserFragment.class.getName(), bundle);
        NavigationUtils.finishActivity(hostActivity);
        activity = null;
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception exception) {
        // Finishes the host activity and drops the static reference, so a failed sign-in does not
        // keep the activity alive.
        NavigationUtils.finishActivity(super.getActivity());
        activity = null;
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns null when there are no arguments or no "downloads" key, and that null is put into
     * the bundle as-is.
     */
    private String getDownloadsPath() {
        if (super.getArguments() != null && super.getArguments().containsKey("downloads")) {
            return super.getArguments().getString("downloads");
        }

        return null;
    }

    private String getRequestFrom() {
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            return super.getArguments().getString("REQUEST_FROM");
        }

        return null;
    }

    /**
     * Defaults to false when there are no arguments or no "flattened" key.
     */
    private boolean isFlattened() {
        if (super.getArguments() != null && super.getArguments().containsKey("flattened")) {
            return super.getArguments().getBoolean("flattened");
        }

        return false;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isChild) {
        // Returns no action bar configuration for this screen.
        return null;
    }
}
