/*
 * Loads a binder's folder tree for the folder picker and pushes the contents of the selected
 * folder to a FolderSelectView. attachData must run before attachView. It creates the folder
 * repository (with this object as its file listener), the binder model, and the binder id that
 * attachView then uses to load the binder. Once loading reports back, selectFolder subscribes to
 * the folder's subfolders and files and hands both lists to the view. release tears all of this
 * down and unregisters from the event bus, and performAction posts the chosen action on the bus
 * with the current folder attached.
 */
package com.belrazo.binder.ui.folderselect;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class FolderSelectPresenterImpl extends BasePresenter<FolderSelectView, Binder>
        implements BinderFileFolderInteractor.FileListener, FolderSelectPresenter {

    private final static String TAG = "d";

    private BinderFileFolderInteractor folderService;

    /**
     * Latest subfolder and file lists for currentFolder. The subscribe callbacks write them and
     * selectFolder reads them; both are reset to null on every folder switch and on release.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<List<BinderFolder>>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<List<BinderFile>>();

    private String binderId;
    /**
     * Folder whose contents are shown. It is null until a folder is selected, and null is still
     * passed on to the repository as a target.
     */
    private BinderFolder currentFolder;

    private BinderInteractor fileService;

    public FolderSelectPresenterImpl() {
    }

    @Override
    public void attachData(Binder data) {
        folderService = new FileRepositoryImpl();
        folderService.initialize(data, this, null);
        // This registration pairs with the unregister at the end of release, so each attachData
        // needs a matching release.
        BusProvider.getBus().register(this);

        fileService = new BinderModelImpl();

        binderId = data.getObjectId();
    }

    @Override
    public void release() {
        super.release();

        if (folderService != null) {
            folderService.reset();
            folderService = null;
        }

        if (fileService != null) {
            fileService.release();
            fileService = null;
        }

        currentFolder = null;
        binderId = null;

        subFolders.set(null);
        subFiles.set(null);

        BusProvider.getBus().unregister(this);
    }

    /**
     * Shows progress and asks the binder model to switch to binderId. Content loads only when the
     * model reports through setLoading, so fileService and binderId must already be set by
     * attachData.
     */
    @Override
    public void attachView(FolderSelectView view) {
        super.attachView(view);
        view.showProgress();

        // reload the current folder once the binder has been loaded
        fileService.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean success) {
                // The success flag is ignored: the current folder is reloaded either way, with
                // null on the first load.
                selectFolder(currentFolder);
            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {

            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onUserTyping(BoardMember boardMember, long offsetInSeconds) {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onFatalError(int code, String msg) {

            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onThumbnailUpdated() {

            }
        });
        fileService.switchBinderById(binderId, null);
    }

    @Override
    public void selectFolder(BinderFolder f) {
        // The previous folder is kept before currentFolder is overwritten, so the view can be told
        // both ends of the change.
        BinderFolder from = currentFolder;
        currentFolder = f;
        if (view != null) {
            view.showFolder(currentFolder);
            view.showFolderChanged(from, currentFolder);
        }

        // Clearing first means lists from the previous folder are never shown for the new one when
        // a subscription does not report.
        subFolders.set(null);
        subFiles.set(null);
        folderService.subscribeFolders(currentFolder, new ApiCallbacks.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> response) {
                subFolders.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });

        folderService.subscribeFiles(currentFolder, new ApiCallbacks.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                subFiles.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        // The view gets whatever the two references hold once both subscribe calls have returned.
        // A list whose callback has not run by then arrives as null, and the fragment skips it.
        if (view != null) {
            view.hideProgress();
            view.showFolderContent(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void createFolder(String folderName) {
        if (folderService != null) {
            if (view != null) {
                view.showProgress();
            }

            // The new folder is created inside currentFolder. On success the view is asked to open
            // it, which in turn calls selectFolder with the new folder; on failure only the
            // progress indicator is hidden.
            folderService.createFolder(folderName, currentFolder, new ApiCallbacks.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder response) {
                    if (view != null) {
                        view.hideProgress();
                        view.showSelectedFolder(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });

        }
    }

    /**
     * Keeps only the added folders whose parent is the current folder and removes the others from
     * the list that was passed in. Whatever is left, possibly an empty list, goes to the view.
     */
    @Override
    public void onFoldersAdded(List<BinderFolder> folders) {

        if (folders == null || folders.isEmpty()) {
            return;
        }

        Iterator<BinderFolder> it = folders.iterator();
        while (it.hasNext()) {
            BinderFolder f = it.next();
            if (isInCurrentFolder(f)) {
                continue;
            }
            it.remove();
        }

        if (view != null) {
            view.showFolders(folders);
        }
    }

    private boolean isInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        BinderFolder parentFolder = folder.getParentFolder();
        // The identity check also covers a top-level folder while no folder is selected, since
        // both sides are then null.
        if (currentFolder == parentFolder) {
            return true;
        }
        if (parentFolder != null && parentFolder.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    @Override
    public void performAction(UserBoard userBinder, Bundle args) {
        BusEvent event = new BusEvent(userBinder, args.getInt("action_id"));
        if (currentFolder != null) {
            PageItemVo folderVo = new PageItemVo();
            folderVo.loadFrom(currentFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(folderVo));
        }
        event.setExtras(args);
        BusProvider.getBus().post(event);
    }

    @Override
    public void onPageOrderUpdated() {

    }

    @Override
    public void onFoldersUpdated(List<BinderFolder> folders) {

    }

    @Override
    public void onFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void onFilesAdded(List<BinderFile> files) {

    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onPagesDeleted(List<BinderPage> pages) {

    }
}
