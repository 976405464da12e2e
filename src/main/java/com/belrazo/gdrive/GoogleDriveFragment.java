/*
 * Runs the Google Drive sign-in step that comes before the cloud file browser. Activity creation
 * and the results of the account chooser, the reauthorization intent and the Play Services dialog
 * all lead into connectDrive. connectDrive checks Play Services, then the account selected on
 * GoogleDriveManager's credential. It then shows an error dialog, asks for an account, or moves
 * on. Moving on marks the shared GoogleDriveManager ready, makes it the AuthManager provider,
 * opens CloudFileBrowserFragment with this fragment's arguments and finishes the current activity.
 * The chosen account name is kept in the "googleAccount" preferences, so later runs apply it
 * without showing the chooser.
 */
package com.belrazo.gdrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.b.webauth.AuthWebViewFragment;
import com.belrazo.sdk.R;

public class GoogleDriveFragment extends AuthWebViewFragment{

    /**
     * Log tag for the Play Services message written in onActivityResult.
     */
    private static final String TAG = "a";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the connection check once the host activity exists; pickAccount returns early
        // when there is none.
        connectDrive();
    }

    /**
     * Returns the "downloads" argument, or null when there are no arguments or the key is absent;
     * onAuthCodeReceived forwards the value to the browser.
     */
    private String setupWebView() {
        if(getArguments() != null && getArguments().containsKey("downloads")) {
            return getArguments().getString("downloads");
        }
        return null;
    }

    /**
     * Same lookup for "REQUEST_FROM"; null when it is missing.
     */
    private String getRequestFrom(){
        if(getArguments() != null && getArguments().containsKey("REQUEST_FROM")) {
            return getArguments().getString("REQUEST_FROM");
        }
        return null;
    }

    /**
     * False when the arguments or the "flattened" key are missing.
     */
    private boolean isFlattened() {
        if(getArguments() != null && getArguments().containsKey("flattened")) {
            return getArguments().getBoolean("flattened");
        }
        return false;
    }

    @Override
    protected void configureActionBar(ActionBarView actionBarView) {
        // The title is set before super.configureActionBar runs.
        actionBarView.setTitle(R.string.Google_Drive);
        super.configureActionBar(actionBarView);
    }

    @Override
    public void onClick(View v) {
        // Only the right text button closes the screen; clicks on other views are ignored.
        if (v.getId() == com.belrazo.binder.R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    protected void onAuthCodeReceived(String code) {
        // Setting the ready flag first lets GoogleDriveSource.listFiles build the Drive client
        // lazily on its first call.
        GoogleDriveManager.getInstance().setReady(true);
        // The activity is captured before the browser is started, so the host that launched it is
        // the one finished afterwards.
        final FragmentActivity activity = getActivity();

        GoogleDriveManager.getInstance().configure(code, credential, transport, jsonFactory);
        // A fresh bundle carries the same arguments into CloudFileBrowserFragment; BinderFolderVO
        // is copied only when present.
        Bundle b = new Bundle();
        b.putString("downloads", setupWebView());
        b.putString("REQUEST_FROM", getRequestFrom());
        b.putBoolean("flattened", isFlattened());
        if(getArguments() != null && getArguments().containsKey("BinderFolderVO")) {
            b.putParcelable("BinderFolderVO", getArguments().getParcelable("BinderFolderVO"));
        }
        AuthManager.getInstance().setAuthProvider(GoogleDriveManager.getInstance());
        NavigationUtils.startStackActivity(getActivity(), MXFileBrowserActivity.class, CloudFileBrowserFragment.class.getName(), b);

        // Finishing the captured activity closes this sign-in screen once the browser activity has
        // been started.
        NavigationUtils.finishActivity(activity);
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These request codes come from this flow: 1000 from pickAccount, 1001 from
        // GoogleDriveSource.listFiles after an auth error, and 1002 from showPlayServicesDialog.
        switch (requestCode) {
        case 1000:
            // A cancel, or a result without extras, closes the screen; an OK result whose account
            // name is null does nothing further.
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getExtras() != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    // The name goes into the same "googleAccount" preferences that pickAccount
                    // reads and GoogleDriveManager.authorize clears.
                    SharedPreferences settings =
                            getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("accountName", accountName);
                    // commit writes synchronously, so the name is saved before connectDrive runs
                    // again.
                    editor.commit();
                    GoogleDriveManager.getInstance().getService().setSelectedAccountName(accountName);
                    // With an account now selected, connectDrive reaches onAuthCodeReceived.
                    connectDrive();
                }
            }else {
                NavigationUtils.finishActivity(getActivity());
                return;
            }
            break;
        case 1001:
            if (resultCode == Activity.RESULT_OK) {
                // A refused reauthorization leaves the screen open and does not retry.
                connectDrive();
            }
            break;
        case 1002:
            if (resultCode != Activity.RESULT_OK) {
                // The failure is only logged; the screen stays open.
                Log.d(TAG, "This app requires Google Play Services. Please install "
                        + "Google Play Services on your device and relaunch this app.");
            } else {
                connectDrive();
            }
            break;
        }
    }

    /**
     * The checks run in a fixed order: Play Services, then getService().getSelectedAccountName(),
     * then the browser. A null from getSelectedAccountName() leads to pickAccount. Any other value
     * calls onAuthCodeReceived with an empty code.
     */
    private void connectDrive() {
        if (! isPlayServicesAvailable()) {
            showPlayServicesError();
        } else if (GoogleDriveManager.getInstance().getService().getSelectedAccountName() == null) {
            pickAccount();
        } else {
            // An account is already selected
            onAuthCodeReceived("");
        }
    }


    private void pickAccount() {
        final FragmentActivity activity = getActivity();

        // Without a host activity neither the permission request nor the chooser can start, so
        // nothing happens.
        if (activity == null) {
            return;
        }

        // The account lookup runs only after mPermissionHelper reports permission 20280 as
        // granted; the callback reacts only to a grant.
        mPermissionHelper.requestPermission(activity, 20280, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int permissionType) {
                SharedPreferences settings =
                        getActivity().getSharedPreferences("googleAccount", Context.MODE_PRIVATE);
                String accountName = settings.getString("accountName", null);
                // A stored name is applied, and connectDrive reruns to evaluate getService().getSelectedAccountName()
                // again.
                if (accountName != null) {
                    GoogleDriveManager.getInstance().getService().setSelectedAccountName(accountName);
                    connectDrive();
                } else {
                    // Start a dialog from which the user can choose an account
                    startActivityForResult(GoogleDriveManager.getInstance().getService().newChooseAccountIntent(),
                            1000);
                }
            }
        });


    }


    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to date.
     */
    private boolean isPlayServicesAvailable() {
        // Any status other than SUCCESS, such as missing or outdated services, gives false.
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SdkDelegate.getContext());
        if (connectionStatusCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing or
     * out of date, if the user can resolve the problem.
     */
    private void showPlayServicesError() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(SdkDelegate.getContext());
        // When the status cannot be resolved by the user, no dialog is shown and connectDrive
        // stops there.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showPlayServicesDialog(connectionStatusCode);
        }
    }


    /**
     * Displays the Google Play Services error dialog for the given
     * {@link ConnectionResult} code.
     */
    void showPlayServicesDialog(int code) {
        // Request code 1002 brings the dialog's outcome back to onActivityResult, which retries
        // connectDrive on RESULT_OK.
        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), code, 1002).show();
    }

}
