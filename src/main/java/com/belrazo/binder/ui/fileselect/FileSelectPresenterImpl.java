/*
 * Loads the folder and file lists of one binder folder for the selection screen and posts the
 * user's picks on the event bus. attachData creates the file repository, registering this object
 * as its change listener, plus a binder model; attachView then hooks the model's loading callback
 * and switches the model to the binder, which starts the first load. Each load clears two shared
 * AtomicReference slots and subscribes for folders and files separately; each callback fills its
 * slot, and the view is updated once both are filled. Each file, folder or page change the
 * repository reports reloads the current folder in full.
 */
package com.belrazo.binder.ui.fileselect;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class FileSelectPresenterImpl extends BasePresenter<FileSelectView, Binder> implements BinderFileFolderInteractor.FileListener, FileSelectPresenter {
    private static final String TAG = "f";
    private BinderInteractor folderSource;
    private Binder binder;
    private String binderId;
    private BinderFileFolderInteractor fileRepository;
    /**
     * Folder being shown; null is the binder's root, as passed from the fragment.
     */
    private BinderFolder currentFolder = null;
    /**
     * Slots filled by the two asynchronous callbacks; null means the list has not yet arrived for
     * the current load.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    /**
     * The repository comes from this package-private method instead of being built directly in
     * attachData, so a subclass in this package can return another implementation.
     */
    BinderFileFolderInteractor createFileRepository() {
        return new FileRepositoryImpl();
    }

    @Override
    public void attachData(Binder data) {
        this.binder = data;
        this.fileRepository = createFileRepository();
        // This presenter is passed as the listener, so repository change events arrive at the on*
        // methods below.
        this.fileRepository.initialize(this.binder, this, null);
        this.folderSource = new BinderModelImpl();
        // getObjectId is called on the given binder, so a non-null binder is required here.
        this.binderId = this.binder.getObjectId();
    }

    @Override
    public void release() {
        super.release();
        if (this.fileRepository != null) {
            this.fileRepository.reset();
            this.fileRepository = null;
        }
        if (this.folderSource != null) {
            this.folderSource.release();
            this.folderSource = null;
        }
        this.currentFolder = null;
        this.binderId = null;
        this.subFolders.set(null);
        this.subFiles.set(null);
    }

    @Override
    public void attachView(FileSelectView view) {
        super.attachView(view);
        // Only the loading callback is acted on, whatever its flag, and each call reloads the
        // current folder; the other events are ignored.
        this.folderSource.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean completed) {
                FileSelectPresenterImpl.this.loadFolderContents();
            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {
            }

            @Override
            public void onFatalError(int error, String errorMsg) {
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {
            }

            @Override
            public void onUserTyping(BoardMember user, long user_change_bits) {
            }

            @Override
            public void onError(int errCode, String message) {
            }

            @Override
            public void onUpToDate() {
            }

            @Override
            public void onThumbnailUpdated() {
            }

            @Override
            public void onBoardUpdated() {
            }

            @Override
            public void onBoardDeleted() {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> users) {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> users) {
            }
        });
        // Runs after the listener is set, so callbacks raised by the switch reach it.
        this.folderSource.switchBinderById(this.binderId, null);
    }

    @Override
    public void loadFolder(BinderFolder folder) {
        this.currentFolder = folder;
        loadFolderContents();
    }

    @Override
    public void onFilesSelected(List<FileItem> fileItems, Bundle argument) {
        // Bundle.getInt gives 0 when "action_id" is absent.
        BusEvent event = new BusEvent(fileItems, argument.getInt("action_id"));
        event.setExtras(argument);
        event.setExtras(argument);
        BusProvider.getBus().post(event);
    }

    private void loadFolderContents() {
        Log.i(TAG, "getFoldersAndFiles");
        if (this.view != null) {
            this.view.showProgress();
        }
        // Both slots are reset first so a fresh list is never shown paired with the other list
        // from an earlier load.
        this.subFolders.set(null);
        this.subFiles.set(null);
        this.fileRepository.subscribeFolders(this.currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                setSubFolders((List) result);
                showLoadedContents();
            }

            public void setSubFolders(List<BinderFolder> subFolders) {
                FileSelectPresenterImpl.this.subFolders.set(subFolders);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                // Errors are only logged; the folder slot stays null, so showLoadedContents does
                // not update the view for this load.
                Log.e(FileSelectPresenterImpl.TAG, "subscribeSubFolders(), errorCode={}, message={}", Integer.valueOf(errCode), errorMsg);
            }
        });
        this.fileRepository.subscribeFiles(this.currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                setSubFiles((List) result);
                showLoadedContents();
            }

            public void setSubFiles(List<BinderFile> subFiles) {
                FileSelectPresenterImpl.this.subFiles.set(subFiles);
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.e(FileSelectPresenterImpl.TAG, "subscribeSubFiles(), errorCode={}, message={}", Integer.valueOf(errCode), errorMsg);
            }
        });
        // The view is updated from the callbacks once both lists have been delivered.
    }

    /**
     * Runs after each callback: if folders arrive first while files are still null, nothing
     * happens; when files arrive both are set and the view is updated, in whichever order they
     * came.
     */
    private void showLoadedContents() {
        List<BinderFolder> folders = this.subFolders.get();
        List<BinderFile> files = this.subFiles.get();
        if (this.view != null && folders != null && files != null) {
            this.view.hideProgress();
            this.view.showFolderContents(folders, files);
        }
    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        loadFolderContents();
    }

    @Override
    public void onFilesAdded(List<BinderFile> files) {
        loadFolderContents();
    }

    @Override
    public void onFilesDeleted(List<BinderFile> from) {
        loadFolderContents();
    }

    @Override
    public void onFileOrderUpdated(BinderFolder folder) {
        loadFolderContents();
    }

    @Override
    public void onFoldersAdded(List<BinderFolder> folders) {
        loadFolderContents();
    }

    @Override
    public void onFoldersUpdated(List<BinderFolder> folders) {
        loadFolderContents();
    }

    @Override
    public void onFoldersDeleted(List<BinderFolder> folders) {
        loadFolderContents();
    }

    @Override
    public void onPagesCreated(List<BinderPage> pages) {
        loadFolderContents();
    }

    @Override
    public void onPagesUpdated(List<BinderPage> pages) {
        loadFolderContents();
    }

    @Override
    public void onPagesDeleted(List<BinderPage> from) {
        loadFolderContents();
    }

    @Override
    public void onPageOrderUpdated() {
        loadFolderContents();
    }
}
