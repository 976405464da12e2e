/*
 * Browses a cloud folder tree through a FileProvider and hands the chosen files to a FileCopier.
 * onAttach gets the provider from AuthManager's provider, onCreate reads the fragment arguments,
 * and onViewCreated starts a FolderLoader on the root directory. Picks, refreshes and reloads
 * start new loaders, whose results come back through onItemsLoaded or onLoadError. fillAdapter
 * starts the copier, whose outcome arrives in onFilesSelected or onDownloadFailed; the first posts
 * a bus event and finishes the activity. The loader and copier fields hold only the latest
 * instance, which onDestroy cancels.
 */
package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.list.KeyedAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MimeTypeResolver;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * This fragment shows a browser of the files offered by a file provider.
 */
public class CloudFileBrowserFragment extends FileBrowserFragment<FileItem> implements FileCopier.CopyListener, FolderLoader.LoadListener {
    private static final String TAG = "h";

    /**
     * Error text that marks a cancelled download, for which onDownloadFailed shows no toast.
     * FolderLoader reports a cancelled load with the same string.
     */
    private final String cancelToken = "Cancel";

    private String requestFrom = null;
    private String initCallback = null;
    /**
     * Read from the "flattened" argument; when true, a viewable item also needs a supported MIME
     * type to count as supported.
     */
    private boolean flattened = false;
    /**
     * Copied into each new FileCopier in fillAdapter, so changing it affects only copiers started
     * afterwards.
     */
    private boolean ownerPrivileges = false;

    /**
     * Folder that onViewCreated loads first; onCreate replaces it with the "arg_root_dir" argument
     * when that key is present.
     */
    private String rootDir = "/";

    public void setOwnerPrivileges(boolean ownerPrivileges) {
        this.ownerPrivileges = ownerPrivileges;
    }

    /**
     * Latest copier only; stopCopier marks it inactive and onDestroy cancels it.
     */
    FileCopier fileCopier = null;

    FolderLoader loader = null;

    FileListAdapter adapter = null;
    FileProvider fileProvider = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registered here and unregistered in onDestroy, so bus delivery spans the fragment's
        // whole life.
        BusProvider.getBus().register(this);

        initCallback = getDownloadsArg();
        requestFrom = getRequestFrom();
        flattened = isFlattened();
        rootDir = getRootDir();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When a row view is recycled, its Glide thumbnail request is cleared so a late image does
        // not land in the reused row.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null) {
                    FileListAdapter.ViewHolder holder =
                            (FileListAdapter.ViewHolder) view.getTag();
                    if (holder != null && holder.thumbnail != null) {
                        Glide.with(com.belrazo.binder.ui.app.SdkDelegate.getContext()).clear(holder.thumbnail);
                    }
                }
            }
        });
        // Runs after onAttach has set fileProvider; with no provider, FolderLoader.load returns
        // without any callback and the list stays empty.
        loadRootFolder();
    }

    @Override
    public void onResume() {
        super.onResume();

        super.onStateChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        attachProvider(activity);
    }

    /**
     * If AuthManager has no provider, fileProvider keeps its prior value, which is null on first
     * attach.
     */
    protected void attachProvider(Activity activity) {
        if (AuthManager.getAuthProvider() != null) {
            fileProvider = AuthManager.getAuthProvider().createFileProvider(this);
        }
        if (fileProvider != null) {
            fileProvider.attach(activity);
        }
    }

    @Override
    public void onDetach() {
        if (fileProvider != null) {
            fileProvider.detach();
        }

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);

        if (loader != null) {
            loader.cancel(true);
        }
        if (fileCopier != null) {
            fileCopier.cancel(true);
        }
        super.onDestroy();
    }

    public void startAuthorization() {
        AuthManager.getAuthProvider().authorize(getActivity());
    }

    /**
     * Reloads the folder whose item the current adapter holds, using its path and extra; it falls
     * back to "/" with a null extra when there is no adapter, no item or no path.
     */
    public void reloadCurrentFolder() {
        adapter.reset();

        Object extra = null;
        String path = "/";

        if (currentAdapter != null) {
            FileItem file = currentAdapter.getValue();
            if (file != null && file.path != null) {
                path = file.path;
                extra = file.extra;
            }
        }

        loader = new FolderLoader(fileProvider, path, extra, this);
        loader.load();
    }

    @Override
    protected void fillAdapter(List<FileItem> list) {
        // A provider with a deferred request resumes it instead, and no copy starts this time.
        if (fileProvider instanceof PendingRequestProvider && ((PendingRequestProvider) fileProvider).hasPendingRequest()) {
            ((PendingRequestProvider) fileProvider).resumePending();
            return;
        }
        // Orientation stays locked during the copy; onFilesSelected and onDownloadFailed unlock
        // it.
        AppUtils.setOrientationLocked(true, getActivity());

        fileCopier = new FileCopier(getActivity(), fileProvider, initCallback, list, this, getArguments());
        fileCopier.setOwnerPrivileges(ownerPrivileges);
        fileCopier.start();
    }

    @Override
    protected boolean isFormatSupported(FileItem item) {
        // Non-viewable items are never supported. Viewable ones always are unless flattened, in
        // which case the MIME type derived from the file name decides.
        if (item.viewable) {
            if (!flattened) {
                return true;
            } else if (isMimeSupported(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The limit is 100 * 1024 * 1024 = 104,857,600 bytes and the test is strictly greater, so a
     * file of exactly that size still passes.
     */
    @Override
    protected boolean isSizeExceeded(FileItem file) {
        // 100 MB limit
        return file.size > 100 * 1024 * 1024;
    }

    @Override
    protected void onItemPicked(FileItem item) {
        // Clears the current list before loading the picked folder; the progress HUD stays up
        // until onItemsLoaded or onLoadError dismisses it.
        adapter.reset();

        ProgressHud.show(getActivity());

        if (fileProvider instanceof PendingRequestProvider) {
            ((PendingRequestProvider) fileProvider).hasPendingRequest();
        }

        openFolder(item.name);

        // The new loader replaces the field, so cancel and onDestroy only reach the newest load.
        loader = new FolderLoader(fileProvider, item.path, item.extra, this);
        loader.load();
    }

    @Override
    protected boolean isFolder(FileItem item) {
        // Anything that is not a file counts as a folder.
        return item.isFile() ? false : true;
    }

    /**
     * With no AuthProvider there is nothing to browse, so the fragment is popped instead of
     * opening the provider's root path.
     */
    @Override
    protected void loadInitialItems() {
        // start the first pass
        if (AuthManager.getAuthProvider() != null) {
            ProgressHud.show(getActivity());

            openFolder(AuthManager.getAuthProvider().getRootPath());
        } else {
            NavigationUtils.popFragment(getActivity());
        }
    }

    @Override
    protected KeyedAdapter<FileItem> createAdapter(String title) {
        // Keeps the created adapter in the field that the reset and notifyDataSetChanged calls
        // elsewhere use.
        adapter = new FileListAdapter(getActivity(), fileProvider, initCallback, this);
        adapter.setLabel(title);
        return adapter;
    }

    @Override
    protected void onSignOut() {
        startAuthorization();
    }

    /**
     * Each argument reader returns its default when there are no arguments or the key is absent.
     */
    private String getDownloadsArg() {
        String downloads = null;
        if (getArguments() != null) {
            if (getArguments().containsKey("downloads")) {
                downloads = getArguments().getString("downloads");
            }
        }

        return downloads;
    }

    private String getRequestFrom() {
        String requestFrom = null;
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("REQUEST_FROM")) {
                requestFrom = getArguments().getString("REQUEST_FROM");
            }
        }

        return requestFrom;
    }

    private boolean isFlattened() {
        boolean flattened = false;
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("flattened")) {
                flattened = getArguments().getBoolean("flattened");
            }
        }

        return flattened;
    }

    private String getRootDir() {
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("arg_root_dir")) {
                return getArguments().getString("arg_root_dir");
            }
        }
        return "/";
    }

    private void loadRootFolder() {
        loader = new FolderLoader(fileProvider, rootDir, null, this);
        loader.load();
    }


    @Override
    public void onClick(View view) {
        // The left image button cancels any running load before the base class handles the click.
        if (view.getId() == R.id.btn_left_image) {
            // cancel loader
            if (loader != null) {
                loader.cancel(true);
            }
        }
        super.onClick(view);
    }


    @Override
    protected void onStateChanged() {
        // always have an "up"
        super.updateNavButtons(true);
    }

    @Override
    protected int getSignOutTextRes() {
        // Expects an AuthProvider to be set; there is no null check here.
        return AuthManager.getAuthProvider().getSignOutTextRes();
    }

    @Override
    public void onItemsLoaded(ArrayList<FileItem> items) {
        // Dismisses progress, swaps in the loaded items and stops the refresh indicator.
        ProgressHud.dismiss();
        super.replaceItems(items);
        super.setRefreshing(false);
    }

    @Override
    public void onLoadError(String error) {
        ProgressHud.dismiss();
        // The toast uses the application context, so it still shows after the fragment has
        // detached.
        NavigationUtils.showToast(com.belrazo.binder.ui.app.SdkDelegate.getContext(), com.belrazo.binder.ui.app.SdkDelegate.getString(R.string.Unable_to_access_files));
        if (isDetached() || getActivity() == null) {
            return; // fragment is detached, just return
        }

        super.setRefreshing(false);

        if (!TextUtils.isEmpty(error)) {
            // An "INVALID_TOKEN" error shows the provider's auth dialog and finishes the host
            // activity; other errors only stop refreshing.
            if (error.equals("INVALID_TOKEN")) {
                AuthManager.getAuthProvider().showAuthDialog(getActivity().getSupportFragmentManager(), getActivity(), initCallback, requestFrom);
                NavigationUtils.finishActivity(getActivity());
            }
        }
    }

    @Override
    public void onFilesSelected(List<String> selected) {
        AppUtils.setOrientationLocked(false, getActivity());

        // A null selection only refreshes the list. A non-null one posts a BusEvent with the
        // target folder, code 123, the request origin and the selected paths. Either way the
        // activity then finishes with RESULT_OK.
        if (selected == null) {
            adapter.notifyDataSetChanged();
        } else {
            BusEvent event = new BusEvent(getFolder(), 123);
            Bundle data = new Bundle();
            data.putString("REQUEST_FROM", requestFrom);
            event.setExtras(data);
            event.setItems(selected);
            BusProvider.getBus().post(event);
        }

        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, null);

    }

    @Override
    public void onDownloadFailed(String error) {
        AppUtils.setOrientationLocked(false, getActivity());
        adapter.notifyDataSetChanged();

        // error must be non-null because equals is called on it; the cancel token gets no toast.
        if (!error.equals(cancelToken)) {
            String message = getString(R.string.Download_failed_please_try_again, error);
            NavigationUtils.showToast(getActivity(), message);
        }
    }

    /**
     * A name with no known MIME type is never supported.
     */
    private boolean isMimeSupported(FileItem file) {
        String mimeType = MimeTypeResolver.getMimeType(file.name);

        return !TextUtils.isEmpty(mimeType) && MimeTypeResolver.isSupportedMimeType(mimeType);
    }

    /**
     * Marks the copier inactive rather than cancelling its task.
     */
    public void stopCopier() {
        if (fileCopier != null) {
            fileCopier.setActive(false);
        }
    }


    @Override
    public void showDialog(android.support.v4.app.DialogFragment dialogFragment, String tag) {
        super.showDialog(dialogFragment, tag);
    }

    public void dismissProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Base refresh handling runs first, then a fresh loader starts for the current folder.
        reloadCurrentFolder();
    }

    private BinderFolder getFolder() {
        // Needs arguments that hold a "BinderFolderVO" parcel; returns null when it unwraps to
        // nothing.
        android.os.Parcelable parcelable = this.getArguments().getParcelable("BinderFolderVO");
        PageItemVo page = Parcels.unwrap(parcelable);
        if (page != null) {
            return page.toEntity();
        }

        return null;
    }
}
