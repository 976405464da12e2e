/*
 * Acts as an entry screen for OneDrive browsing: on each resume it makes sure a signed-in OneDrive
 * client exists, starting a login when it does not. Once a client is available, it forwards its
 * own arguments to a new cloud file browser activity and finishes itself. A failed login only
 * closes the activity. The shared OneDriveManager holds the client, and it is registered with
 * AuthManager before the browser starts.
 */
package com.belrazo.binder.ui.onedrive;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class OneDriveBrowserFragment extends BaseFragment2
        implements View.OnClickListener, ActionBarProvider {
    private boolean autoOpen = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every resume: getClient throws UnsupportedOperationException while no client is
     * stored, and that exception is the signal to log in instead of opening the browser directly.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Login success opens the browser; failure just closes the activity, with no message to
        // the user.
        com.onedrive.sdk.concurrency.ICallback<Void> callback = new com.onedrive.sdk.concurrency.ICallback<Void>() {

            @Override
            public void success(Void result) {
                openBrowser();
            }

            @Override
            public void failure(com.onedrive.sdk.core.ClientException e) {
                NavigationUtils.finishActivity(getActivity());
            }

        };

        try {
            // Throws when no client is signed in yet
            OneDriveManager.getInstance().getClient();
            openBrowser();
        } catch (UnsupportedOperationException e) {
            OneDriveManager.getInstance().login(getActivity(), callback);
        }
    }

    /**
     * Shows the OneDrive title and a single cancel text button; a click on that button is handled
     * by onClick, which closes the activity.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean swipeBack) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.OneDrive);
                actionBar.reset();
                actionBar.showRightTextButton(android.R.string.cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    private void openBrowser() {
        // Sets the manager's logged-in flag each time the browser is opened, whether the client
        // came from an earlier session or a new login.
        OneDriveManager.getInstance().setLoggedIn(true);

        // Forwards the download path, request origin and flattened flag; absent arguments arrive
        // as null, null and false through the helpers below.
        Bundle args = new Bundle();
        args.putString("downloads", getDownloadPath());
        args.putString("REQUEST_FROM", getRequestFrom());
        args.putBoolean("flattened", isFlattened());

        // Calls containsKey directly, so arguments must be non-null by this point; the folder is
        // copied only when present.
        if (super.getArguments().containsKey("BinderFolderVO")) {
            args.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        }

        // This must be registered before the browser starts, so CloudFileBrowserFragment gets its
        // provider from OneDriveManager.createFileProvider.
        AuthManager.getInstance().setAuthProvider(OneDriveManager.getInstance());
        NavigationUtils.startStackActivity(getActivity(),
                MXFileBrowserActivity.class, CloudFileBrowserFragment.class.getName(), args);
        // Finishing right after starting the browser means this screen does not stay beneath it.
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Each of these argument readers returns its default (null, or false for the flag) when there
     * are no arguments or the key is missing.
     */
    private String getDownloadPath() {
        String downloadPath = null;

        if (super.getArguments() != null
                && super.getArguments().containsKey("downloads")) {
            downloadPath = super.getArguments().getString("downloads");
        }

        return downloadPath;
    }

    private String getRequestFrom() {
        String strReqFrom = null;

        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            strReqFrom = super.getArguments().getString("REQUEST_FROM");
        }

        return strReqFrom;
    }

    private boolean isFlattened() {
        boolean flatten = false;

        if (super.getArguments() != null
                && super.getArguments().containsKey("flattened")) {
            flatten = super.getArguments().getBoolean("flattened");
        }

        return flatten;
    }
}
