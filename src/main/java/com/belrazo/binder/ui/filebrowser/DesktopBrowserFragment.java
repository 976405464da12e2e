package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

/**
 * The browser of the folders of a desktop computer: the cloud browser, with the source that
 * FileBrowserManager holds. Its provider lists a folder asynchronously and reports here; choosing
 * a file hands the entry over and closes the browser.
 */
public class DesktopBrowserFragment extends CloudFileBrowserFragment implements FileBrowserCallbacks {
    private static final String TAG = "DesktopBrowserFragment";

    @Override
    protected void attachProvider(Activity activity) {
        FileBrowserManager.AuthProvider authProvider = FileBrowserManager.getInstance().getAuthProvider();
        if (authProvider != null) {
            fileProvider = authProvider.createProvider(this);
        }
        if (fileProvider != null) {
            fileProvider.attach(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fileProvider instanceof PasscodeAware && ((PasscodeAware) fileProvider).isUnlocked()) {
            ((PasscodeAware) fileProvider).onResume();
        }
    }

    @Override
    public void onDetach() {
        if (fileProvider != null) {
            fileProvider.detach();
        }
        super.onDetach();
    }

    /**
     * The top folder is the computer, named after the source.
     */
    @Override
    protected void loadInitialItems() {
        FileBrowserManager.AuthProvider authProvider = FileBrowserManager.getInstance().getAuthProvider();
        if (authProvider == null) {
            NavigationUtils.popFragment(getActivity());
            return;
        }
        ProgressHud.show(getActivity());
        openFolder(authProvider.getTitle());
    }

    @Override
    protected int getSignOutTextRes() {
        FileBrowserManager.AuthProvider authProvider = FileBrowserManager.getInstance().getAuthProvider();
        return authProvider != null ? authProvider.getBackTextRes() : R.string.Back;
    }

    @Override
    protected void onSignOut() {
        FileBrowserManager.AuthProvider authProvider = FileBrowserManager.getInstance().getAuthProvider();
        if (authProvider != null) {
            authProvider.onBack(getActivity());
        }
    }

    /**
     * A folder's entry is handed back to the provider, which lists its children.
     */
    @Override
    protected void onItemPicked(FileItem item) {
        adapter.reset();
        ProgressHud.show(getActivity());
        openFolder(item.name);
        loader = new FolderLoader(fileProvider, item.path, item.entry, this);
        loader.load();
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            ProgressHud.show(getActivity());
        } else {
            ProgressHud.dismiss();
        }
    }

    @Override
    public void showItems(ArrayList<FileItem> items) {
        onItemsLoaded(items);
    }

    @Override
    public void showError(String message) {
        Log.w(TAG, "showError: {}", message);
        ProgressHud.dismiss();
        setRefreshing(false);
        NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Unable_to_access_files));
    }

    /**
     * The computer is locked until the passcode reaches it: the list is emptied, and pulling it
     * down lists the folder again.
     */
    @Override
    public void showPasscodePrompt() {
        setRefreshing(false);
        if (adapter != null) {
            adapter.reset();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
        setRefreshing(false);
    }

    @Override
    public void closeBrowser() {
        ProgressHud.dismiss();
        NavigationUtils.finishActivity(getActivity());
    }
}
