package com.belrazo.binder.ui.storage.dropbox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.b.webauth.AuthWebViewFragment;
import com.belrazo.binder.R;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.common.MXFileBrowserActivity;
import com.belrazo.binder.ui.filebrowser.AuthManager;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Signs in to Dropbox on its authorization page; the code that the page gives back is traded for
 * the account's token, and the file browser opens on the account's files.
 */
public class DropboxAuthFragment extends AuthWebViewFragment {
    private static final String TAG = "DropboxAuthFragment";

    private static final String AUTHORIZE_URL =
            "https://www.dropbox.com/oauth2/authorize?response_type=code&client_id=" + DropboxManager.APP_KEY;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.loadUrl(AUTHORIZE_URL);
    }

    @Override
    protected void configureActionBar(ActionBarView view) {
        super.configureActionBar(view);
        view.setTitle(R.string.Dropbox);
    }

    @Override
    protected void onAuthCodeReceived(String code) {
        final FragmentActivity activity = getActivity();
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        DropboxManager.getInstance().requestToken(code, new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(String token) {
                Bundle bundle = new Bundle();
                bundle.putString("downloads", args.getString("downloads"));
                bundle.putString("REQUEST_FROM", args.getString("REQUEST_FROM"));
                bundle.putBoolean("flattened", args.getBoolean("flattened"));
                if (args.containsKey("BinderFolderVO")) {
                    bundle.putParcelable("BinderFolderVO", args.getParcelable("BinderFolderVO"));
                }
                AuthManager.getInstance().setAuthProvider(DropboxManager.getInstance());
                NavigationUtils.startStackActivity(activity, MXFileBrowserActivity.class,
                        CloudFileBrowserFragment.class.getName(), bundle);
                NavigationUtils.finishActivity(activity);
            }

            @Override
            public void onError(int errorCode, String message) {
                NavigationUtils.showToast(activity, R.string.Unable_to_access_files);
                NavigationUtils.finishActivity(activity);
            }
        });
    }
}
