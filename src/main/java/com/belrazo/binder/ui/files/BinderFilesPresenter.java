/*
 * Shows one binder's files and folders and keeps the list in step with changes. attachData creates
 * a FileRepositoryImpl, passing this presenter as both of its listeners, and a BinderModelImpl for
 * binder-level calls. attachView then switches to the binder, and the listener's setLoading
 * callback fetches permissions, members and bots before it opens the current folder. openFolder is
 * the hub: it replaces currentFolder, starts new folder, file or signature subscriptions and gives
 * the view what they have delivered, and member updates, signature changes, deleted folders,
 * navigateUp and exitSelection all route back through it. Share, copy and move actions store their
 * items in fields that a later Otto bus event uses and then clears.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.core.ErrorListener;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

/**
 * Acts as the presenter, the view contract and the listener for both repository interfaces at
 * once, so the same instance is handed to FileRepositoryImpl and registered on the bus. The view
 * it drives is held in attachedView, which may be null at any time, and the callbacks check it
 * before use.
 */
public class BinderFilesPresenter extends BasePresenter<FileListPresenter, Binder>
        implements BinderFileFolderInteractor.FileListener, BinderFileFolderInteractor.FileFolderListener, FileListContract,
        FileListView, FileActionListener {
    private static final String TAG = "j";
    /**
     * The open folder. Null stands for the top level of the binder: openFolder builds the
     * signature summary only there, and navigateUp does nothing there.
     */
    private BinderFolder currentFolder;
    /**
     * Long-lived repository created in attachData with this presenter as its listeners. It carries
     * the folder, file and signature subscriptions and uploads. Most one-off actions build their
     * own throwaway FileRepositoryImpl instead.
     */
    private BinderFileFolderInteractor fileManager;
    private String boardId;
    /**
     * Files stored by onFilesShared and used, then cleared, by copyPendingFiles when bus event 125
     * arrives.
     */
    private List<BinderFile> pendingCopyFiles;
    /**
     * Files stored by onFilesDownloaded and used, then cleared, by movePendingFiles on bus event
     * 126.
     */
    private List<BinderFile> pendingMoveFiles;
    /**
     * Items of the last successful share from shareFile, shareFolder or onFilesCopied. Each share
     * empties all three lists first, so the lists only ever hold one share's items. Link type 3 of
     * bus event 112 emails them and then clears them.
     */
    private List<BinderFile> sharedFiles = new ArrayList<>();
    private List<BinderFolder> sharedFolders = new ArrayList<>();
    private List<BinderPage> sharedItems = new ArrayList<>();
    /**
     * Last element list delivered to getSvgTags. It is paired with elementsPage so that a result
     * is only returned for the page it was fetched for.
     */
    private AtomicReference<List<SvgTag>> elements = new AtomicReference<>();
    private BinderPage elementsPage;

    /**
     * Results of the latest folder and file subscriptions started in openFolder. openFolder nulls
     * both before it subscribes, so the onFilesLoaded call at its end only sees what the new
     * subscriptions have set.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();

    /**
     * Binder-level model created in attachData. attachView installs its listener, and most actions
     * read the binder from it through getBinder, so those actions need attachData to have run and
     * release not to have run yet.
     */
    private BinderInteractor binderSubscriber;

    /**
     * hasBoardOwnerDelegate and binderTags are both filled by the fetchOwnerCap call in
     * setLoading. Until that call completes, isDeleteRestricted answers false and the tag checks
     * treat every tag as allowed.
     */
    private boolean hasBoardOwnerDelegate;
    private Map<String, String> binderTags;
    /**
     * The binder passed to attachData. The permission checks and the type 3 email path read it.
     */
    private Binder binder;
    private FileListPresenter attachedView;
    /**
     * Signature summary that openFolder computes at the top level and passes to onFilesLoaded.
     * Each openFolder call resets it to false, false and 0.
     */
    private boolean hasPendingSignature;
    private boolean hasCompletedSignature;
    private long latestSignatureTime;
    /**
     * Converted PDF of the signature file last passed to shareFile. Link type 2 of bus event 112
     * emails it and then clears it.
     */
    private Attachment signatureRequest;

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Registers this presenter on the bus, creates both models and records boardId. attachView,
     * switchBinderById and the URL builders all depend on these.
     */
    @Override
    public void attachData(Binder binder) {
        BusProvider.getBus().register(this);
        this.binder = binder;

        fileManager = new FileRepositoryImpl();
        fileManager.initialize(binder, this, this);

        binderSubscriber = new BinderModelImpl();

        boardId = binder.getObjectId();
    }

    /**
     * Only stores the list. The copy happens later, when bus event 125 names a destination.
     */
    @Override
    public void onFilesShared(List<BinderFile> files) {
        pendingCopyFiles = files;
    }

    /**
     * Only stores the list. The move happens when bus event 126 names a destination.
     */
    @Override
    public void onFilesDownloaded(List<BinderFile> files) {
        pendingMoveFiles = files;
    }

    /**
     * Resets the repository and releases the binder model before dropping them. After this, any
     * method that uses fileManager or binderSubscriber.getBinder needs a new attachData first.
     */
    @Override
    public void release() {
        if (fileManager != null) {
            fileManager.reset();
            fileManager = null;
        }

        if (binderSubscriber != null) {
            binderSubscriber.release();
            binderSubscriber = null;
        }

        // After release, the shared lists are null and init does not recreate them.
        currentFolder = null;
        boardId = null;
        subFolders.set(null);
        subFiles.set(null);
        pendingCopyFiles = null;
        pendingMoveFiles = null;
        sharedFiles = null;
        sharedItems = null;
        sharedFolders = null;
        elements.set(null);
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(FileListPresenter view) {
        this.attachedView = view;
        attachedView.showProgress();
        // The listener is set before switchBinderById, so setLoading cannot fire before anything is
        // listening. attachView needs init to have run first, or binderSubscriber is null
        // here.
        binderSubscriber.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean new_invitation) {
                if (binderSubscriber != null) {
                    // Owner capabilities come back as a map and only the two known keys are read.
                    // If a key is missing, the field keeps its previous value.
                    binderSubscriber.fetchOwnerCap(new ApiCallbacks.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> result) {
                            if (result.containsKey("has_board_owner_delegate")) {
                                hasBoardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                            }

                            if (result.containsKey("tags")) {
                                binderTags = (Map<String, String>) result.get("tags");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {

                        }
                    });

                    // Members and bots go straight to the view. Errors from all three fetches are
                    // ignored.
                    binderSubscriber.fetchMembers(new ApiCallbacks.Callback<List<BoardMember>>() {
                        @Override
                        public void onCompleted(List<BoardMember> members) {
                            if (attachedView != null) {
                                attachedView.onMembersLoaded(members);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });

                    binderSubscriber.fetchBots(new ApiCallbacks.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> bots) {
                            if (attachedView != null) {
                                attachedView.onBotsLoaded(bots);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
                // Runs whether or not binderSubscriber is still set. It reopens whatever folder is
                // current, and that field starts as null, so the first load shows the top level.
                openFolder(currentFolder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onFatalError(int errorCode, String errorMessage) {
            }

            @Override
            public void onBoardUpdated() {
            }

            @Override
            public void onThumbnailUpdated() {
            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onUpToDate() {
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onMembersAdded(List<BoardMember> userList) {

            }

            // Any member update refreshes the view's editable state. Inside a sign folder, an
            // update that includes the current user reopens the folder through exitSelection, and
            // the loop stops at the first such member.
            @Override
            public void onMembersUpdated(List<BoardMember> members) {
                if (attachedView != null) {
                    attachedView.updateEditableState();
                }
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    for (BoardMember member : members) {
                        if (member.isMyself()) {
                            exitSelection();
                            break;
                        }
                    }
                    return;
                }
            }

            @Override
            public void onUserTyping(BoardMember member, long accessTime) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> users) {
            }
        });

        binderSubscriber.switchBinderById(boardId, null);
    }

    /**
     * Drops only the view. Subscriptions and stored state remain, so callbacks that arrive
     * afterwards still update fields but skip the view.
     */
    @Override
    public void detachView() {
        attachedView = null;
    }

    /**
     * Creates the folder with currentFolder, which may be null, as its parent, then opens the new
     * folder on success. Progress is hidden on both outcomes. Once fileManager is gone after
     * release, nothing happens and no progress is shown.
     */
    @Override
    public void createFolder(String name) {
        if (fileManager != null) {
            if (attachedView != null) {
                attachedView.showProgress();
            }
            fileManager.createFolder(name, currentFolder, new ApiCallbacks.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder folder) {
                    if (attachedView != null) {
                        attachedView.hideProgress();
                    }
                    openFolder(folder);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (attachedView != null) {
                        attachedView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Switches folder and reloads. The view first gets onFolderAdded with the new folder and
     * onFolderRenamed with the old and new ones. Then the cached lists are cleared and new
     * subscriptions start: a sign folder subscribes to signature files only, and any other folder,
     * including null, subscribes to its subfolders and files. onFilesLoaded runs at the end with
     * subFolders and subFiles as they stand, so it carries only the lists delivered before the
     * subscribe calls returned and gets nulls otherwise.
     */
    @Override
    public void openFolder(BinderFolder newFolder) {
        BinderFolder oldFolder = currentFolder;
        currentFolder = newFolder;
        if (attachedView != null) {
            attachedView.onFolderAdded(newFolder);
            attachedView.onFolderRenamed(oldFolder, newFolder);
        }

        // Cleared before subscribing, so a subscription that has not delivered yet leaves null
        // here rather than the previous folder's lists. fileManager is used below without a null
        // check, so this method needs attachData first and must not run after release.
        subFolders.set(null);
        subFiles.set(null);
        if (newFolder != null && newFolder.isSignFolder()) {
            if (attachedView != null) {
                // A sign folder is shown without the loading state and the view gets the folder
                // itself. The other branch shows loading and passes null.
                attachedView.setLoading(false);
                attachedView.onFolderUpdated(newFolder);
            }

            fileManager.subscribeSignatureFiles(new ApiCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    // Signature files with status 10 are left out of the sign folder list and
                    // every other status is kept. They go into a BinderFile list, since a
                    // SignatureFile is used as a BinderFile.
                    List<BinderFile> list = new ArrayList<>();
                    for (SignatureFile file : result) {
                        if (file.getStatus() != 10) {
                            list.add(file);
                        }
                    }
                    subFiles.set(list);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            if (attachedView != null) {
                attachedView.setLoading(true);
                attachedView.onFolderUpdated((BinderFolder) null);
            }
            // Both subscriptions use currentFolder, which was already set to newFolder above, so a
            // null folder is passed through as null.
            fileManager.subscribeFolders(currentFolder, new ApiCallbacks.Callback<List<BinderFolder>>() {
                @Override
                public void onCompleted(List<BinderFolder> folders) {
                    subFolders.set(folders);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });

            fileManager.subscribeFiles(currentFolder, new ApiCallbacks.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> files) {
                    subFiles.set(files);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
        // The summary is reset on every call and recomputed only at the top level. Inside any
        // folder, this method itself passes no pending signature, no completed signature and a
        // time of 0 to onFilesLoaded.
        hasPendingSignature = false;
        hasCompletedSignature = false;
        latestSignatureTime = 0;
        if (currentFolder == null) {
            // At the top level the signature files are scanned to build the summary.
            // latestSignatureTime is the largest updated time seen, any status other than 10 sets
            // hasPendingSignature, and the first file with status 20 whose pending signee is the
            // current user sets hasCompletedSignature and stops the scan. With updated times 5, 9
            // and 7 and a match on the second file, the scan stops there with 9, and the third
            // file is never read.
            fileManager.subscribeSignatureFiles(new ApiCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> result) {
                    if (result != null && !result.isEmpty()) {
                        for (SignatureFile file : result) {
                            if (file.getUpdatedTime() > latestSignatureTime) {
                                latestSignatureTime = file.getUpdatedTime();
                            }
                            if (file.getStatus() != 10) {
                                hasPendingSignature = true;
                            }
                            if (file.getStatus() == 20 && file.getPendingSignee() != null && file.getPendingSignee().getActor().isMyself()) {
                                hasCompletedSignature = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
        // Progress is hidden here whether or not the subscriptions have delivered.
        if (attachedView != null) {
            attachedView.hideProgress();

            // A sign folder with no listed files falls back to the top level. The recursion ends
            // because openFolder(null) never takes this branch again, since a null folder is not
            // a sign folder.
            if (currentFolder != null && currentFolder.isSignFolder() && (subFiles.get() == null || subFiles.get().isEmpty())) {
                openFolder(null);
            } else {
                attachedView.onFilesLoaded(subFolders.get(), subFiles.get(), hasPendingSignature, hasCompletedSignature, latestSignatureTime);
            }
        }
    }

    @Override
    public void addTodo(String name, List<String> memberIds, ApiCallbacks.Callback<BinderTodo> callback) {
        TodoManager manager = new TodoManager();
        manager.bind(binderSubscriber.getBinder(), null);
        manager.createTodo(name, null, memberIds, callback);
    }

    @Override
    public void showEntityItems(BinderTodo todo, List<Entity> list) {
        BinderApi api = new TodoModel();
        api.attachListener(todo, null);
        api.reorderItems(list, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                api.refresh();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
                api.refresh();
            }
        });
    }

    /**
     * Uses a throwaway repository with null listeners, so nothing in this method updates the view.
     * Completion is ignored and a failure is only logged. The second argument to deleteFolder is
     * always true here.
     */
    @Override
    public void deleteFolder(BinderFolder folder) {
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.deleteFolder(folder, true, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Deletes the given files. When the first entry is a SignatureFile, only that entry is
     * deleted, through binderSubscriber. Otherwise the whole list goes to a throwaway repository's
     * deleteFiles, and a null list also takes this second branch and is passed on as null.
     */
    @Override
    public void onFilesMoved(List<BinderFile> files) {
        if (files != null && files.get(0) instanceof SignatureFile) {
            binderSubscriber.deleteSignatureFile(files.get(0), new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            BinderFileFolderInteractor interactor = new FileRepositoryImpl();
            interactor.initialize(binderSubscriber.getBinder(), null, null);
            interactor.deleteFiles(files, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * At the top level there is no parent, so nothing happens. Otherwise the parent folder is
     * opened, and a null parent opens the top level.
     */
    @Override
    public void navigateUp() {
        if (currentFolder != null) {
            openFolder(currentFolder.getParentFolder());
        }
    }

    /**
     * When the file's display name is non-empty, it is appended to the new name after a dot. Name
     * "a" with display name "b" becomes "a.b"; with a null or empty display name, which
     * StringUtils.isEmpty treats alike, the name stays "a".
     */
    @Override
    public void renameFile(BinderFile file, String name) {
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        String fileName;
        if (!org.apache.commons.lang3.StringUtils.isEmpty(file.getDisplayName())) {
            fileName = name + '.' + file.getDisplayName();
        } else {
            fileName = name;
        }
        interactor.renameFile(file, fileName, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Passes the name unchanged, unlike renameFile, and only logs a failure.
     */
    @Override
    public void renameFolder(BinderFolder folder, String name) {
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.renameFolder(folder, name, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Requests a public URL for the folder. When it is ready, the folder becomes the only shared
     * item and the link details are shown. The shared lists are replaced only while a view is
     * attached, so a URL that arrives after detachView leaves the previous share in place for the
     * email step.
     */
    @Override
    public void shareFolder(final BinderFolder folder) {
        if (attachedView != null)
            attachedView.showProgress();
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.requestPublicUrl(folder, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                if (attachedView != null) {
                    attachedView.hideProgress();
                    sharedItems.clear();
                    sharedFiles.clear();
                    sharedFolders.clear();
                    sharedFolders.add(folder);
                    attachedView.showItemDetail(folder, viewUrl, picUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (attachedView != null) {
                    attachedView.hideProgress();
                    attachedView.showItemInfo(folder, errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void shareFile(final BinderFile document) {
        // A signature file is shared as its converted PDF. signatureRequest is stored before the
        // URL request, so link type 2 can email it even if this request fails. This branch shows
        // no progress and leaves the shared lists untouched, so a later type 3 email still uses
        // the previous share.
        if (document instanceof SignatureFile) {
            this.signatureRequest = ((SignatureFile) document).getConvertedPdf();
            binderSubscriber.fetchPublicViewUrl(this.signatureRequest, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                    if (attachedView != null) {
                        attachedView.showItemDetail(document, viewUrl, picUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            if (attachedView != null)
                attachedView.showProgress();
            BinderFileFolderInteractor interactor = new FileRepositoryImpl();
            interactor.initialize(binderSubscriber.getBinder(), null, null);
            interactor.requestPublicUrl(document, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                    if (attachedView != null) {
                        attachedView.hideProgress();
                        sharedItems.clear();
                        sharedFiles.clear();
                        sharedFolders.clear();
                        sharedFiles.add(document);
                        attachedView.showItemDetail(document, viewUrl, picUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                    if (attachedView != null) {
                        attachedView.hideProgress();
                        attachedView.showItemInfo(document, errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Requests one public URL for the whole list, with null as the second argument. On success
     * these files become the shared items for the type 3 email.
     */
    @Override
    public void onFilesCopied(List<BinderFile> files) {
        if (attachedView != null)
            attachedView.showProgress();
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.requestPublicUrl(files, null, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                if (attachedView != null) {
                    attachedView.hideProgress();
                    sharedItems.clear();
                    sharedFiles.clear();
                    sharedFolders.clear();
                    // addAll copies the references into sharedFiles, so later changes to the
                    // caller's list do not change what gets emailed.
                    sharedFiles.addAll(files);
                    attachedView.showItemDetail(files, viewUrl, picUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (attachedView != null) {
                    attachedView.hideProgress();
                    attachedView.showItemInfo(files, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Rotates by 90 with no callback, so neither success nor failure is reported here.
     */
    @Override
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.rotateFile(file, 90);
    }

    /**
     * A null or empty list returns at once. Only files whose parent folder is the current folder
     * reach the view.
     */
    @Override
    public void onFilesAdded(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // The caller's list is filtered in place, so it must support Iterator.remove. Files
        // outside the current folder are dropped before the rest go to attachedView.onFilesAdded.
        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (!isFileInCurrentFolder(file)) {
                iterator.remove();
            }
        }
        if (attachedView != null) {
            attachedView.onFilesAdded(files);
        }
    }

    /**
     * A null or empty list returns at once. onPagesDeleted also feeds this method, with the files
     * of deleted pages.
     */
    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // In-place filter as above; the files left here go to attachedView.onFilesRemoved.
        Iterator<BinderFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            BinderFile file = iterator.next();
            if (!isFileInCurrentFolder(file)) {
                iterator.remove();
            }
        }
        if (attachedView != null) {
            attachedView.onFilesRemoved(files);
        }
    }

    /**
     * Unlike added and updated files, deleted files are not filtered by folder; the whole list
     * goes to the view.
     */
    @Override
    public void onFilesDeleted(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        if (attachedView != null) {
            attachedView.onFilesDeleted(files);
        }
    }

    /**
     * Only an order change in the open folder tells the view that loading has finished. A null
     * folder never matches, so an order change at the top level is ignored.
     */
    @Override
    public void onFileOrderUpdated(BinderFolder folder) {
        if (folder != null && folder.equals(currentFolder)) {
            if (attachedView != null) {
                attachedView.onLoadFinished();
            }
            return;
        }
    }

    /**
     * Keeps only folders directly under the current folder, filtering the caller's list in place,
     * and passes the rest to the view's onFoldersLoaded.
     */
    @Override
    public void onFoldersAdded(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (!isChildOfCurrentFolder(folder)) {
                iterator.remove();
            }
        }
        if (attachedView != null) {
            attachedView.onFoldersLoaded(folders);
        }
    }

    /**
     * Uses the same in-place filter, then passes the remaining folders to onFoldersRemoved.
     */
    @Override
    public void onFoldersUpdated(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        Iterator<BinderFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            BinderFolder folder = iterator.next();
            if (!isChildOfCurrentFolder(folder)) {
                iterator.remove();
            }
        }
        if (attachedView != null) {
            attachedView.onFoldersRemoved(folders);
        }
    }

    /**
     * If the open folder is among the deleted ones, the presenter moves to its parent instead of
     * forwarding the list, and the scan stops at the first match. Only non-null entries are
     * compared, so a null current folder never matches here.
     */
    @Override
    public void onFoldersDeleted(List<BinderFolder> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        boolean hasRemoved = false;
        for (BinderFolder folder : folders) {
            if (folder != null && folder.equals(currentFolder)) {
                hasRemoved = true;
                break;
            }
            isChildOfCurrentFolder(folder);
        }
        if (hasRemoved) {
            if (currentFolder != null) {
                openFolder(currentFolder.getParentFolder());
            }
            return;
        }

        if (attachedView != null) {
            attachedView.onFoldersDeleted(folders);
        }
    }

    /**
     * Turns deleted pages into their files and passes them through onFilesUpdated, skipping null
     * pages and pages without a file. A file shared by several deleted pages is added once per
     * page.
     */
    @Override
    public void onPagesDeleted(List<BinderPage> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        List<BinderFile> files = new ArrayList<>();
        for (BinderPage page : pages) {
            if (page == null) {
                continue;
            }
            BinderFile file = page.getFile();
            if (file != null) {
                files.add(file);
            }
        }
        onFilesUpdated(files);
    }

    /**
     * Page updates are not filtered by folder and go straight to the view.
     */
    @Override
    public void onPagesUpdated(List<BinderPage> items) {
        if (attachedView != null) {
            attachedView.onPagesLoaded(items);
        }
    }

    @Override
    public void onPagesCreated(List<BinderPage> elements) {
    }

    @Override
    public void onPageOrderUpdated() {

    }

    /**
     * True when the folder's parent is the current folder. The identity check also covers the top
     * level: with currentFolder null, a folder whose parent is null counts as a child. equals then
     * matches distinct objects that are equal.
     */
    private boolean isChildOfCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }

        BinderFolder parent = folder.getParentFolder();
        if (currentFolder == parent) {
            return true;
        } else if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule as isChildOfCurrentFolder to a file's parent folder. A null file is
     * never in the folder.
     */
    private boolean isFileInCurrentFolder(BinderFile file) {
        if (file == null) {
            return false;
        }

        BinderFolder parent = file.getParentFolder();
        if (currentFolder == parent) {
            return true;
        } else if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    /**
     * Receives bus events while registered, from attachData until release. Types 125 and 126 read
     * the destination folder from a parcelled PageItemVo under BinderFolderVO, with null meaning
     * no folder, and the target UserBoard from the event data. Type 120 clears search only when
     * the request came from FILES. Type 112 uses the subtitle of each picked item as a recipient
     * token.
     */
    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        int type = event.getType();
        switch (type) {
            // copy pending files into the chosen binder folder
            case 125:
                PageItemVo folderVO = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                BinderFolder folder = (folderVO == null) ? null : folderVO.toEntity();
                copyPendingFiles((UserBoard) event.getData(), folder);
                break;
            // move pending files into the chosen binder folder
            case 126:
                PageItemVo targetFolderVO = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = (targetFolderVO == null) ? null : targetFolderVO.toEntity();
                movePendingFiles((UserBoard) event.getData(), targetFolder);
                break;
            case 120:
                Bundle args = event.getExtras();
                if (args != null) {
                    String strValue = args.getString("REQUEST_FROM");
                    if ("FILES".equals(strValue)) {
                        if (attachedView != null) {
                            attachedView.onSearchCleared();
                        }
                    }
                }
                break;
            // email the public link to the picked recipients
            case 112:
                Bundle linkArgs = event.getExtras();
                int linkType = linkArgs.getInt("email_public_link_type");
                List<IndexedItem> items = (List<IndexedItem>) event.getData();
                List<String> tokens = new ArrayList<>();
                if (items != null) {
                    for (IndexedItem item : items) {
                        tokens.add(item.getSubtitle());
                    }
                }

                if (attachedView != null) {
                    attachedView.exitMultiSelect();
                }

                // Type 3 emails whatever the last shareFile, shareFolder or onFilesCopied call
                // put in the shared lists. Type 2 emails the converted PDF that shareFile stored
                // for a signature file. Any other type only clears the view.
                if (linkType == 3) {
                    // Returns rather than breaks when nothing was shared. The effect is the same,
                    // since nothing follows the switch.
                    if (0 == sharedFolders.size() && 0 == sharedFiles.size() && 0 == sharedItems.size()) {
                        return;
                    }

                    BinderFileFolderInteractor interactor = new FileRepositoryImpl();
                    // Initialised with the binder field from attachData, not with
                    // binderSubscriber.getBinder().
                    interactor.initialize(binder, null, null);
                    interactor.emailPublicUrl(sharedFolders, sharedFiles, sharedItems, tokens, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // The shared lists are cleared on success and on failure, so each
                            // share is emailed at most once.
                            sharedFiles.clear();
                            sharedFolders.clear();
                            sharedItems.clear();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            sharedFiles.clear();
                            sharedFolders.clear();
                            sharedItems.clear();
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                } else if (linkType == 2) {
                    if (signatureRequest == null) {
                        return;
                    }

                    binderSubscriber.emailPublicViewUrl(signatureRequest, tokens, null, new ApiCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // Cleared on both outcomes, so a signature link is emailed at most
                            // once per shareFile.
                            signatureRequest = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            signatureRequest = null;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the files stored by onFilesShared into the given board and folder. Without a board or
     * stored files it only clears the stored list. Otherwise the list is cleared when the copy
     * finishes either way, so a repeated event 125 does not copy again. The feature flag decides
     * the suppressFeed argument, and the fifth argument is always false here.
     */
    private void copyPendingFiles(final UserBoard userBoard, final BinderFolder folder) {
        if (userBoard == null || pendingCopyFiles == null) {
            pendingCopyFiles = null;
            return;
        }

        showLoading();
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        boolean suppressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.copyFiles(pendingCopyFiles, userBoard, folder, suppressFeed, false, new ApiCallbacks.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                pendingCopyFiles = null;
                hideLoading();
                if (attachedView != null) {
                    attachedView.onFilesCopiedTo(userBoard);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingCopyFiles = null;
                hideLoading();
                if (attachedView != null) {
                    attachedView.onCopyFailed();
                }
                Log.e(TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Same flow for the files stored by onFilesDownloaded, with two differences: it leaves
     * multi-select before starting, and it passes the folder before userBoard to moveFiles.
     */
    private void movePendingFiles(final UserBoard userBoard, final BinderFolder folder) {
        if (userBoard == null || pendingMoveFiles == null) {
            pendingMoveFiles = null;
            return;
        }

        if (attachedView != null) {
            attachedView.exitMultiSelect();
        }
        showLoading();
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        interactor.moveFiles(pendingMoveFiles, folder, userBoard, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                pendingMoveFiles = null;
                hideLoading();

                if (attachedView != null) {
                    attachedView.onFilesMovedTo(userBoard);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingMoveFiles = null;
                hideLoading();
                if (attachedView != null) {
                    attachedView.onMoveFailed();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Starts an element fetch for the page through a fresh PageServiceImpl. On success the result
     * and its page are stored together. A failure leaves the previous result in place.
     */
    @Override
    public List<SvgTag> getSvgTags(final BinderPage page) {
        ElementSubscriber subscriber = new PageServiceImpl();
        subscriber.attach(page, null);
        subscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
            @Override
            public void onCompleted(List<SvgTag> svgStrings) {
                elementsPage = page;
                elements.set(svgStrings);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        // The return value is whatever elements holds at this moment. It is the new result only if
        // retrieveElements called back before returning. Otherwise it is the value left by an
        // earlier call for the same page, or null.
        return page != null && page.equals(elementsPage) ? elements.get() : null;
    }

    /**
     * Builds a board link for the attachment and asks the view to open it. The link is the server
     * URL, then /board/, boardId and suffix, followed by the part of downloadUrl from its last
     * "&t=" on. A downloadUrl of "d?x=1&t=abc" with suffix "/p" gives the server URL plus
     * "/board/" + boardId + "/p&t=abc". Without binderSubscriber, nothing happens and no loading
     * is shown.
     */
    @Override
    public void saveAttachment(String suffix, Attachment attachment) {
        if (attachment == null) {
            return;
        }

        final String fileName = attachment.getFullName();
        if (binderSubscriber != null) {
            showLoading();
            binderSubscriber.fetchPublicViewUrl(attachment, new UrlCallback() {
                @Override
                public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, picUrl, downloadUrl);
                    String pageUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + boardId + suffix;
                    String fullUrl = pageUrl + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (attachedView != null) {
                        attachedView.openUri(fullUrl, fileName);
                    }
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    // On failure the attachment's own URL is opened if it has one; otherwise the
                    // error is shown. Loading ends on both paths.
                    if (attachedView != null) {
                        final String url = attachment.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            attachedView.showAlert(errorCode, errorMessage);
                        } else {
                            attachedView.openUri(url, fileName);
                        }
                    }
                    hideLoading();
                }
            });
        }
    }

    /**
     * Opens a public link to the given pages under a name taken from the first page. The name is
     * that page's file name, or its sequence number when there is none, and page type 70 adds
     * .mp4. When subscribe is false, everything from the first dot on is replaced by .pdf. So
     * sequence 3 on a type 70 page gives 3.mp4, or 3.pdf with subscribe false, and a file named
     * a.b.c with subscribe false gives a.pdf.
     */
    @Override
    public void showPageList(final String suffix, List<BinderPage> pages, boolean subscribe) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        BinderPage page = pages.get(0);
        String fileName;
        BinderFile file = page.getFile();
        if (file != null) {
            fileName = file.getName();
        } else {
            fileName = null;
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }
        // page type 70 is a video page
        if (page.getPageType() == 70) {
            fileName = fileName + ".mp4";
        }

        if (!subscribe) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName = fileName + ".pdf";
        }
        final String pdfName = fileName;

        if (attachedView != null) {
            attachedView.showProgress();
        }
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(binderSubscriber.getBinder(), null, null);
        // All pages go into one URL request, with null for the files. The link is built the same
        // way as in saveAttachment.
        interactor.requestPublicUrl(null, pages, new UrlCallback() {
            @Override
            public void onUrlReady(String viewUrl, String picUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, picUrl, downloadUrl);
                String pageUrl = SdkDelegate.getInstance().getServerUrl() + "/board/" + boardId + suffix;
                String fullUrl = pageUrl + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if (attachedView != null) {
                    attachedView.hideProgress();
                    attachedView.openUri(fullUrl, pdfName);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (attachedView != null) {
                    attachedView.hideProgress();
                    attachedView.showAlert(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Hands the error to the global error listener from MeetState when one is set and returns
     * true. When none is set it returns false, leaving the caller to handle the error.
     */
    @Override
    public boolean handleShareResult(int errorCode, String errorMsg) {
        ErrorListener errorListener = MeetState.getErrorListener();
        if (errorListener != null) {
            errorListener.onError(errorCode, errorMsg);
            return true;
        }
        return false;
    }

    /**
     * Forwards to hideLoading, the same call that the copy, move, attachment and decline paths use
     * to end loading.
     */
    @Override
    public void hideProgress() {
        hideLoading();
    }

    /**
     * A null binder is treated as not editable. Otherwise the access type must be at least 200.
     */
    @Override
    public boolean isEditable() {
        if (binder == null) {
            return false;
        }
        return binder.getAccessType() >= 200;
    }

    /**
     * Goes through the long-lived fileManager rather than a throwaway repository. After release it
     * does nothing.
     */
    @Override
    public void cancelUpload(BinderFile file) {
        if (fileManager != null) {
            fileManager.cancelUpload(file, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Reopens the current folder, so the view gets new subscriptions and a full reload.
     */
    @Override
    public void exitSelection() {
        openFolder(currentFolder);
    }

    /**
     * Signature files appear in only two places in openFolder: at the top level as the summary and
     * in a sign folder as the list. Only those two places are reloaded.
     */
    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    /**
     * Uses the same reload rule as onSignatureFilesAdded.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    /**
     * Uses the same reload rule. The deleted files also go to the view's onSignatureFilesLoaded
     * wherever the user is.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
        if (attachedView != null) {
            attachedView.onSignatureFilesLoaded(files);
        }
    }

    /**
     * Loading ends on both outcomes before the view is told anything.
     */
    @Override
    public void declineSignFile(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        showLoading();
        binderSubscriber.declineSignatureFile(signatureFile, reason, new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", aVoid);
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideLoading();
                if (attachedView != null) {
                    // Only this exact code and message pair goes to onSignFileDeleted; other
                    // errors go to onDeclineFailed.
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        attachedView.onSignFileDeleted();
                    } else {
                        attachedView.onDeclineFailed();
                    }
                }
            }
        });
    }

    /**
     * True when either the self board user or the self member is an owner delegate or has limited
     * access. The board user is checked first, and a null binder or null records give false.
     */
    @Override
    public boolean canDelete() {
        if (binder != null) {
            if (binder.getSelfBoardUser() != null && (binder.getSelfBoardUser().isOwnerDelegate() || binder.getSelfBoardUser().isLimitedAccess())) {
                return true;
            }

            if (binder.getSelfMember() != null && (binder.getSelfMember().isOwnerDelegate() || binder.getSelfMember().isLimitedAccess())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports the has_board_owner_delegate value from fetchOwnerCap. It stays false until that
     * call has completed.
     */
    @Override
    public boolean isDeleteRestricted() {
        return hasBoardOwnerDelegate;
    }

    /**
     * Allowed unless the tag is present with a value other than "1". No tags or a missing tag
     * gives true, "1" gives true and "0" gives false.
     */
    @Override
    public boolean canCopyToOtherBinders() {
        return binderTags == null || !binderTags.containsKey("Allow_CopyMove_AnotherBinder") ||
                binderTags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    /**
     * Applies the same rule to the Show_Share tag.
     */
    @Override
    public boolean isShareEnabled() {
        return binderTags == null || (!binderTags.containsKey("Show_Share") ||
                binderTags.get("Show_Share").equals("1"));
    }

    /**
     * A Show_Todo tag with any value other than "1" forbids to-dos. Otherwise they are allowed
     * unless the user board is an org public board. binder is read here without a null check, so
     * this needs attachData first.
     */
    @Override
    public boolean canAddTodo() {
        if (binderTags != null && (binderTags.containsKey("Show_Todo"))) {
            if (!binderTags.get("Show_Todo").equals("1"))
                return false;
        }
        return !binder.getUserBoard().isOrgPublicBoard();
    }
}
