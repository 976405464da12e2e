/*
 * Loads the folders and files of the current binder folder and pushes them to a PageSelectView.
 * attachData builds a file/folder interactor, registered with this presenter as its change
 * listener, and a binder event interactor. attachView switches that event interactor to the
 * binder, and its setLoading event starts the first loadContents. The two result lists sit in
 * AtomicReferences that each load resets and that the subscription callbacks fill. Every file,
 * folder and page change reloads both lists. release tears down the interactors and clears all
 * state.
 */
package com.belrazo.binder.ui.fileselect;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PageSelectPresenterImpl extends BasePresenter<PageSelectView, Binder>
        implements BinderFileFolderInteractor.FileListener, PageSelectPresenter {
    private static final String TAG = "k";
    private Binder binder;
    private String binderId;

    // data
    private BinderFolder currentFolder = null;
    /**
     * Latest results of the two subscriptions. Each load resets both to null, so the view can
     * receive one list while the other is still null.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    // subscriptions
    private BinderFileFolderInteractor binderSubscription;
    private BinderInteractor eventSubscription;

    /**
     * Package-private factory, so a subclass in this package can supply a different interactor.
     */
    BinderFileFolderInteractor createBinderSubscription() {
        return new FileRepositoryImpl();
    }

    public PageSelectPresenterImpl() {
    }

    /*
    * Presenter implements
    */
    @Override
    public void attachData(Binder binder) {
        this.binder = binder;
        binderSubscription = createBinderSubscription();
        // This presenter is passed as the listener, so the file, folder and page change callbacks
        // below reach it from here on.
        binderSubscription.initialize(this.binder, this, null);
        eventSubscription = new BinderModelImpl();
        // binder must be non-null here. Its id is kept for the switchBinderById call in
        // attachView.
        binderId = binder.getObjectId();
    }

    @Override
    public void release() {
        // Both interactors are dropped, so attachData must run again before attachView or any load
        // is used.
        super.release();
        if (binderSubscription != null) {
            binderSubscription.reset();
            binderSubscription = null;
        }
        if (eventSubscription != null) {
            eventSubscription.release();
            eventSubscription = null;
        }

        currentFolder = null;
        binderId = null;

        folders.set(null);
        files.set(null);
    }

    @Override
    public void attachView(PageSelectView view) {
        super.attachView(view);
        // Only setLoading reacts; it triggers the first load. The listener is set before
        // subscribe, so any load event subscribe raises reaches it.
        eventSubscription.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void setLoading(boolean success) {
                loadContents();
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onUserTyping(BoardMember participant, long lastPresence) {

            }

            @Override
            public void onMembersUpdated(List<BoardMember> list) {

            }

            @Override
            public void onMembersAdded(List<BoardMember> list) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> list) {

            }

            @Override
            public void onFatalError(int statusCode, String statusMessage) {
            }
        });
        eventSubscription.switchBinderById(binderId, null);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // currentFolder starts as null, the top level, and is what loadContents passes to both
        // subscriptions. Storing it here makes every later reload, including those from change
        // events, target this folder.
        currentFolder = folder;
        loadContents();
    }

    private void loadContents() {
        Log.i(TAG, "getFoldersAndFiles");
        // Progress is shown before the lists are reset and requested.
        if (view != null) {
            view.showProgress();
        }

        folders.set(null);
        files.set(null);
        // get folders
        binderSubscription.subscribeFolders(currentFolder, new ApiCallbacks.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> result) {
                // Each completion stores its list and pushes both current lists. When results
                // arrive after loadContents returns, the view gets one update per completion, the
                // first possibly with the other list still null.
                storeFolders(result);
                showLoaded();
            }

            public void storeFolders(List<BinderFolder> rtn) {
                folders.set(rtn);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged. The list stays null, and the fragment treats null as
                // empty.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });

        // get files
        binderSubscription.subscribeFiles(currentFolder, new ApiCallbacks.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                storeFiles(result);
                showLoaded();
            }

            public void storeFiles(List<BinderFile> rtn) {
                files.set(rtn);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        // This runs right after both requests, whether or not they have completed. If the
        // callbacks ran synchronously the lists are filled; otherwise the view gets nulls and an
        // empty grid until showLoaded runs.
        if (view != null) {
            view.hideProgress();
            view.showContents(folders.get(), files.get());
        }
    }

    /**
     * Reads both references at call time, so it shows whatever the other subscription has stored
     * so far.
     */
    private void showLoaded() {
        if (view != null) {
            view.hideProgress();
            view.showContents(folders.get(), files.get());
        }
    }

    @Override
    public void onFilesAdded(List<BinderFile> files) {
        // Every file, folder and page event ignores the changed list and reloads the whole current
        // folder.
        loadContents();
    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        loadContents();
    }

    @Override
    public void onFilesDeleted(List<BinderFile> files) {
        loadContents();
    }

    @Override
    public void onFileOrderUpdated(BinderFolder f) {
        loadContents();
    }

    @Override
    public void onFoldersAdded(List<BinderFolder> list) {
        loadContents();
    }

    @Override
    public void onFoldersUpdated(List<BinderFolder> list) {
        loadContents();
    }

    @Override
    public void onFoldersDeleted(List<BinderFolder> list) {
        loadContents();
    }

    @Override
    public void onPagesCreated(List<BinderPage> list) {
        loadContents();
    }

    @Override
    public void onPagesUpdated(List<BinderPage> list) {
        loadContents();
    }

    @Override
    public void onPagesDeleted(List<BinderPage> list) {
        loadContents();
    }

    @Override
    public void onPageOrderUpdated() {
        loadContents();
    }
}
