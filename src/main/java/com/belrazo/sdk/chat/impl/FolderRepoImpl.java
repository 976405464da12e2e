/*
 * Gives a chat's folders an asynchronous repository API on top of two binder interactors taken
 * from InteractorFactory. Each of fetchFolders, deleteFolder, renameFolder and shareFolders first
 * loads the chat's user binder by its board id. It then initializes the shared file-folder
 * interactor from that loaded binder, and only after that runs its folder call, so the folder call
 * never starts when loading fails. Results reach the caller's ApiCallback as SDK Folder or
 * ShareData objects, built by the two list converters at the bottom. setOnChangedListener reuses
 * the same interactor to push folder events, and cleanup releases both interactors.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the FolderRepo.
 *
 */
public class FolderRepoImpl implements FolderRepo {
    private final static String TAG = FolderRepoImpl.class.getSimpleName();

    /**
     * The chat must be a ChatImpl, because every operation casts it to reach the user binder and
     * its board id or inner board.
     */
    private final Chat chat;
    /**
     * Neither interactor is final because cleanup releases and nulls them; the file-folder
     * interactor is shared state that every operation and setOnChangedListener initialize again
     * before use.
     */
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor binderFileFolderInteractor;

    /**
     * Both interactors are obtained from the InteractorFactory singleton when the repo is built;
     * no binder is loaded until one of the operations runs.
     */
    public FolderRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void fetchFolders(final Folder folder, final ApiCallback<List<Folder>> callback) {
        // folder.getName() is read here, so a null folder throws before any loading starts.
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);

        // load the binder
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                // set binder
                binderFileFolderInteractor.initialize(binderInteractor.getBinder(), null, null);
                // The cast requires a FolderImpl, and the BinderFolder it wraps is what
                // subscribeFolders works on; the interactor was initialized just above from
                // binderInteractor's current binder rather than from the callback's binder
                // argument.
                binderFileFolderInteractor.subscribeFolders(((FolderImpl) folder).getBinderFolder(), new AsyncCallbacks.Callback<List<BinderFolder>>() {
                    @Override
                    public void onCompleted(List<BinderFolder> binderFolder) {
                        Log.i(TAG, "fetchFolders() success with file size = {}", binderFolder.size());
                        // toFolders() wraps each BinderFolder in a new FolderImpl and keeps the list
                        // order.
                        callback.onCompleted(toFolders(binderFolder));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
                        // The raw code is mapped to an SDK code first and the message is then
                        // rebuilt from that mapped code, so the interactor's own message text
                        // never reaches the caller.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                // Load failures go through the same mapping, so the caller gets an SDK code and
                // its matching message whether loading or subscribing failed.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void deleteFolder(final Folder folder, final ApiCallback<Void> callback) {
        // A null folder is not rejected here; it only fails later, when getBinderFolder is called
        // on it inside the load callback.
        Log.i(TAG, "deleteFolders() called with file = {}, callback = {}", folder, callback);

        // load the binder
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                Log.i(TAG, "deleteFolders() and loadBinder() success!");

                // set binder
                binderFileFolderInteractor.initialize(binderInteractor.getBinder(), null, null);
                binderFileFolderInteractor.deleteFolder(((FolderImpl) folder).getBinderFolder(), true, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void param) {
                        Log.i(TAG, "deleteFolders() success!");
                        // The result type is Void, so success is reported with null.
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, final ApiCallback<Void> callback) {
        Log.i(TAG, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);

        // load the binder
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                Log.i(TAG, "renameFolder() and loadBinder() success!");
                // The folder's BinderFolder is taken before the interactor is initialized, and
                // newName is passed on as given with no check here.
                BinderFolder binderFolder = ((FolderImpl) folder).getBinderFolder();
                binderFileFolderInteractor.initialize(binderInteractor.getBinder(), null, null);
                binderFileFolderInteractor.renameFolder(binderFolder, newName, new AsyncCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void param) {
                        Log.i(TAG, "renameFolder() success with name = {}", newName);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                        callback.onError(errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void shareFolders(final List<Folder> folders, final ApiCallback<ShareData> callback) {
        // folders.size() is read first, so a null list throws here even though toBinderFolders
        // would accept null.
        Log.i(TAG, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);

        // load the binder
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) chat).getUserBinder().getBoardId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");
                binderFileFolderInteractor.initialize(binderInteractor.getBinder(), null, null);
                // All folders go out in a single request, and the one URL callback yields one
                // ShareData built from the returned file name and download url.
                binderFileFolderInteractor.requestPublicUrl(toBinderFolders(folders), new UrlCallback() {
                    @Override
                    public void onUrlReady(String viewUrl, String fileName, String url) {
                        Log.i(TAG, "shareFiles() done with download url = {}", url);

                        ShareData shareData = new ShareData(fileName, url);
                        callback.onCompleted(shareData);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", code, message);
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * This uses the binder already held by the chat's user binder and does not load it first. Only
     * folder create, update and delete events reach the listener. The other callbacks, including
     * onFileOrderUpdated, are ignored.
     */
    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Folder> listener) {
        // listen for binder event
        binderFileFolderInteractor.initialize(((ChatImpl) chat).getUserBinder().getInnerBoard(), new BinderFileFolderInteractor.FileListener() {
            @Override
            public void onPageOrderUpdated() {

            }

            @Override
            public void onFilesAdded(List<BinderFile> documents) {

            }

            @Override
            public void onFilesUpdated(List<BinderFile> documents) {

            }

            @Override
            public void onFilesDeleted(List<BinderFile> documents) {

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

            @Override
            public void onFoldersAdded(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersCreated() with size = {}", binderFolders.size());
                // The listener always receives FolderImpl wrappers, never raw BinderFolder objects.
                listener.onCreated(toFolders(binderFolders));
            }

            @Override
            public void onFileOrderUpdated(BinderFolder binderFolder) {

            }

            @Override
            public void onFoldersUpdated(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersUpdated() with size = {}", binderFolders.size());
                // toFolders builds new FolderImpl wrappers on every event, so the listener gets
                // new instances each time and an identity comparison against Folder objects it
                // received earlier will not match them.
                listener.onUpdated(toFolders(binderFolders));
            }

            @Override
            public void onFoldersDeleted(List<BinderFolder> binderFolders) {
                Log.i(TAG, "onBinderFoldersDeleted() with size = {}", binderFolders.size());
                listener.onDeleted(toFolders(binderFolders));
            }
        }, null);
    }

    @Override
    public List<Folder> getList() {
        // Folders can only be obtained asynchronously through fetchFolders; this repo keeps no
        // list to return.
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void cleanup() {
        // The null checks make a second cleanup call do nothing. After cleanup both interactor
        // fields are null, so cleanup has to be the last call made on this repo.
        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }

        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.reset();
            binderFileFolderInteractor = null;
        }
    }

    /**
     * A null input yields an empty list rather than null, so callbacks always receive a list.
     */
    private List<Folder> toFolders(List<BinderFolder> folders) {
        List<Folder> list = new ArrayList<>();
        if (folders != null)
            for (BinderFolder folder : folders) {
                list.add(new FolderImpl(folder));
            }
        return list;
    }

    /**
     * Inverse of toFolders: it unwraps each FolderImpl to its BinderFolder and keeps the order. A
     * null list gives an empty list, and any Folder that is not a FolderImpl throws
     * ClassCastException.
     */
    private List<BinderFolder> toBinderFolders(List<Folder> folders) {
        List<BinderFolder> list = new ArrayList<>();
        if (folders != null)
            for (Folder folder : folders) {
                list.add(((FolderImpl) folder).getBinderFolder());
            }
        return list;
    }

}
