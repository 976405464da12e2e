/*
 * Implements the binder file-and-folder interactor on top of the SDK client. Each operation builds
 * a Request with a fresh UUID request id, usually targeting the bound binder, sends it, and maps
 * the JsonResponse status onto the caller's callback as onCompleted or onError. Three kinds of
 * subscription (folders, files, signature files) each keep one live request id. Subscribing again
 * cancels the previous request of that kind. Detailed responses fill the one-shot callback, while
 * pushed updates pass through the handle…Update methods to fileListener or signatureListener.
 * Files and signature files are cached by id so that later events resolve to the instances the
 * caller already holds, and initialize must run before most requests because they read the
 * binder's object id.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FileRepositoryImpl implements BinderFileFolderInteractor {
    /**
     * Tag passed to every Log call in this class; rotatePage's response callback reads it through
     * getLogTag.
     */
    private static final String logTag = "i";
    /**
     * Read once from BinderSdk when the object is built; every request, subscription and
     * cancellation in this class goes through this one client.
     */
    private SdkApi client = BinderSdk.getSdk();

    /**
     * Folder whose files the live file subscription lists, with null standing for the binder root,
     * where no object id is sent. handleFilesUpdate checks new files against it before caching
     * them, and deleteFolder sends it as that request's object id.
     */
    private BinderFolder currentFolder;
    private Binder binder;
    /**
     * Files known for the current listing, keyed by file id. It is filled by the initial file list
     * and by ADD events for files in currentFolder. UPDATE, DELETE and page events are reported
     * only for ids found here, so an uncached file yields no event. It is cleared when
     * subscribeFiles is given a different folder object.
     */
    private Map<String, BinderFile> filesById = new HashMap<String, BinderFile>();
    /**
     * Signature files keyed by id. The map is filled from the initial list and from ADD events,
     * and emptied on every subscribeSignatureFiles call. UPDATE and DELETE events for ids missing
     * here are dropped.
     */
    private Map<String, SignatureFile> signatureFilesById = new HashMap<String, SignatureFile>();

    /**
     * Ids of the live subscription requests, one per kind. Each is non-null only while its
     * subscription is active; the matching unsubscribe method cancels under that id and resets it
     * to null, so a second call does nothing.
     */
    private String fileRequestId;
    private String folderRequestId;
    private String signatureRequestId;

    /**
     * Receives added, updated and deleted signature files from handleSignatureFilesUpdate; reset
     * does not clear it.
     */
    private BinderFileFolderInteractor.FileFolderListener signatureListener;
    /**
     * Receives folder, file, page and ordering events from the two update handlers. Both check it
     * for null, so after reset events are still parsed but reach nobody.
     */
    private BinderFileFolderInteractor.FileListener fileListener;

    /**
     * Package-private static access to the tag, used inside rotatePage's anonymous callback.
     */
    static String getLogTag()
    {
        return logTag;
    }

    /**
     * Stores the binder and both listeners without sending anything. It must run before most other
     * methods, because they call binder.getObjectId() and a null binder throws there. Calling it
     * again swaps these targets but keeps the caches and any live subscriptions.
     */
    @Override
    public void initialize(Binder binder, FileListener fileListener,
                           FileFolderListener signatureListener) {
        this.binder = binder;
        this.fileListener = fileListener;
        this.signatureListener = signatureListener;
    }

    /**
     * Lists the folders of parent, or of the root when parent is null, and keeps the request
     * subscribed. Later folder changes then keep arriving under the same request id until
     * unsubscribeFolders or reset cancels it.
     */
    @Override
    public void subscribeFolders(BinderFolder parent, final AsyncCallbacks.Callback<List<BinderFolder>> callback) {
        // Cancel any earlier folder subscription first, so folderRequestId only ever names the
        // newest request. Without this the old id would be overwritten below and could no longer
        // be cancelled.
        unsubscribeFolders();
        Request r = new Request("RETRIEVE_LIST");
        folderRequestId = UUID.randomUUID().toString();
        // The listener is registered under the id before the request goes out through
        // sendRequest. onDetailedResponse feeds the one-shot callback; onResponse feeds
        // handleFoldersUpdate, which drives fileListener.
        client.sendRequestWithCallback(folderRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                handleFoldersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                handleFoldersUpdate(jsonResponse);
            }
        });

        r.setRequestId(folderRequestId);
        // With no parent the request carries no object id; the rest of the class treats a null
        // folder as the root.
        if (parent != null) {
            r.setObjectId(parent.getId()); // set to folder
        }
        r.setTargetId(binder.getObjectId());
        r.setSubscribe(true); // subscribe to updates
        r.addParam("property", "folders");

        Log.i(logTag, "subscribeSubFolders(), req={}", r);
        client.sendRequest(r);
    }

    /**
     * Lists the files of folder and subscribes to their changes. The initial answer replaces
     * entries in filesById, and later pushes are compared against that cache in handleFilesUpdate.
     */
    @Override
    public void subscribeFiles(BinderFolder folder, final AsyncCallbacks.Callback<List<BinderFile>> callback) {
        // The first test compares references. Two distinct folder objects therefore clear the
        // cache even if equals holds, while passing the same instance again, or null twice, keeps
        // it. For example, calling this twice with the same folder object keeps cached files and
        // their progress values.
        if (folder != currentFolder || (folder != null && !folder.equals(currentFolder))) { // folder is different
            filesById.clear();
        }
        // Set this before the new subscription starts, because handleFilesUpdate uses
        // currentFolder to decide which added files get cached.
        currentFolder = folder;
        // Cancel the previous file request so fileRequestId points only at the new subscription.
        unsubscribeFiles();
        Request r = new Request("RETRIEVE_LIST");
        fileRequestId = UUID.randomUUID().toString();

        client.sendRequestWithCallback(fileRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String s) {
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                handleFilesUpdate(jsonResponse);
            }
        });

        r.setRequestId(fileRequestId);
        // A null folder sends no object id, which here means the binder root.
        if (folder != null) {
            r.setObjectId(folder.getId()); // set to folder
        }
        r.setTargetId(binder.getObjectId());
        r.setSubscribe(true); // subscribe to updates
        r.addParam("property", "files");

        Log.i(logTag, "subscribeSubFolders(), req={}", r);
        client.sendRequest(r);
    }


    /**
     * Subscribes to the binder's signatures property. No folder is involved, so only the binder id
     * scopes the request. Unlike the file cache, the signature cache is emptied unconditionally
     * first.
     */
    @Override
    public void subscribeSignatureFiles(final AsyncCallbacks.Callback<List<SignatureFile>> callback) {
        signatureFilesById.clear();
        unsubscribeSignatureFiles();
        Request r = new Request("RETRIEVE_LIST");
        signatureRequestId = UUID.randomUUID().toString();

        client.sendRequestWithCallback(signatureRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String s) {
                handleSignatureFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String s) {
                handleSignatureFilesUpdate(jsonResponse);
            }
        });

        r.setRequestId(signatureRequestId);
        r.setTargetId(binder.getObjectId());
        r.setSubscribe(true); // subscribe to updates
        r.addParam("property", "signatures");

        Log.i(logTag, "subscribeSignatureFiles(), req={}", r);
        client.sendRequest(r);
    }

    /**
     * Sends CREATE_FOLDER under parent, or at the root when parent is null. On success the
     * callback gets a BinderFolder built from the returned folder_id and this binder's id, or null
     * when the response carries no data. A null callback simply drops the result.
     */
    @Override
    public void createFolder(String name, BinderFolder parent, final AsyncCallbacks.Callback<BinderFolder> callback) {
        // Empty names throw synchronously; the callback is not invoked.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }
        Request r = new Request("CREATE_FOLDER");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        r.addParam("name", name);
        if (parent != null) {
            r.setObjectId(parent.getId());
        }

        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    BinderFolder folder = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String folderId = data.getString("folder_id");
                        folder = new BinderFolder();
                        folder.setId(folderId);
                        folder.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_FOLDER with the new name for folder's id. A null folder, meaning the root, and
     * an empty name both throw before anything is sent. Success completes with null because
     * nothing is returned.
     */
    @Override
    public void renameFolder(BinderFolder folder, String newName, final AsyncCallbacks.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }
        Request r = new Request("UPDATE_FOLDER");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        r.addParam("name", newName);
        r.setObjectId(folder.getId());

        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends DELETE_FOLDER for folder's id and passes deleteAll as recursively. The request's
     * object id is currentFolder, the folder whose files are being listed, rather than the folder
     * being deleted. At the root it is left out.
     */
    @Override
    public void deleteFolder(BinderFolder folder, boolean deleteAll, final AsyncCallbacks.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }
        Request r = new Request("DELETE_FOLDER");
        r.setRequestId(UUID.randomUUID().toString());
        if (currentFolder != null) {
            r.setObjectId(currentFolder.getId());
        }
        r.setTargetId(binder.getObjectId());
        r.addParam("folder_id", folder.getId());
        r.addParam("recursively", deleteAll);

        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Shortcut that passes false for the new-feed flag.
     */
    @Override
    public void copyFiles(final List<BinderFile> files, UserBoard ub, BinderFolder parent, final AsyncCallbacks.Callback<List<BinderFile>> callback) {
        copyFiles(files, ub, parent, false, callback);
    }

    /**
     * Chooses the destination board id: ub's board id, or this binder's own id when ub is null.
     * Both branches call the String-id overload, where this flag arrives as its
     * suppressCopyFileFeed argument. For example, passing null and true sends to_board_id equal to
     * the binder id and supress_feed true.
     */
    @Override
    public void copyFiles(final List<BinderFile> files, UserBoard ub, BinderFolder parent, boolean enableSupressFeedNew, final AsyncCallbacks.Callback<List<BinderFile>> callback) {
        if (ub != null) {
            copyFiles(files, ub.getBoardId(), parent, enableSupressFeedNew, callback);
        } else { // to my Binder
            copyFiles(files, binder.getObjectId(), parent, enableSupressFeedNew, callback);
        }
    }

    /**
     * Copies files into ub's board, optionally into destFolder there, and sends both feed options
     * explicitly. An empty file list or a missing board id only logs a warning and returns, so
     * callback is never called in those cases.
     */
    @Override
    public void copyFiles(final List<BinderFile> files, UserBoard ub, BinderFolder destFolder, boolean enableSupressFeedNew, boolean suppressCopyFileFeed, final AsyncCallbacks.Callback<List<BinderFile>> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if ( ub == null || StringUtils.isEmpty(ub.getBoardId()) ) {
            Log.w(logTag, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        // A separate BinderModelImpl is switched to this binder for the duration of the request.
        // It is released in the response callback after either branch; the early returns above
        // create none.
        BinderInteractor binderInteractor = new BinderModelImpl();
        binderInteractor.switchBinderById(binder.getObjectId(), null);

        Request r = new Request("BOARD_COPY_FILE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        if (destFolder != null) {
            r.addParam("to_folder_id", destFolder.getId());
        }
        r.addParam("to_board_id", ub.getBoardId());  // target binder
        List<String> fileIds = new ArrayList<String>();
        // Null entries are skipped. A list holding only nulls passes the emptiness check and still
        // sends a request with an empty files list.
        for (BinderFile file : files) {
            if (file == null) continue;
            fileIds.add(file.getId());
        }
        r.addOption("supress_feed", suppressCopyFileFeed);
        r.addOption("enable_supress_feed_new", enableSupressFeedNew);
        r.addParam("files", fileIds);

        Log.i(logTag, "copyFilesWithBinderId(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // Each copied file becomes a BinderFile with the returned id and this binder's
                    // object id. A response without data or a files list completes with an empty
                    // list.
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> fs = data.getList("files");
                        if (fs != null) {
                            for (ResponseData f : fs) {
                                String fileId = f.getString("id");
                                BinderFile file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binder.getObjectId());
                                files.add(file);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(files);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
                binderInteractor.release();
            }
        });
    }

    /**
     * Same copy as the UserBoard form, but addressed by a board id. It sends no new-feed option,
     * copies annotations and leaves comments out. Validation and the helper interactor's lifetime
     * match the other overload.
     */
    @Override
    public void copyFiles(final List<BinderFile> files, String destBoardId, BinderFolder destFolder, boolean suppressCopyFileFeed, final AsyncCallbacks.Callback<List<BinderFile>> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if ( StringUtils.isEmpty(destBoardId) ) {
            Log.w(logTag, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        BinderInteractor binderInteractor = new BinderModelImpl();
        binderInteractor.switchBinderById(binder.getObjectId(), null);

        Request r = new Request("BOARD_COPY_FILE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        if (destFolder != null) {
            r.addParam("to_folder_id", destFolder.getId());
        }
        r.addParam("to_board_id", destBoardId);  // target binder
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            if (file == null) continue;
            fileIds.add(file.getId());
        }
        r.addOption("supress_feed", suppressCopyFileFeed);
        r.addParam("files", fileIds);

        // copy annotations, but not comments
        r.addParam("copy_annotations", true);
        r.addParam("copy_comments", false);

        Log.i(logTag, "copyFilesWithBinderId(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> fs = data.getList("files");
                        if (fs != null) {
                            for (ResponseData f : fs) {
                                String fileId = f.getString("id");
                                BinderFile file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binder.getObjectId());
                                files.add(file);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(files);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
                binderInteractor.release();
            }
        });
    }



    /**
     * Renames a regular file or a signature file. A null file only logs, while an empty name
     * throws. The request targets the file's own object id rather than the bound binder, so this
     * path does not read binder.
     */
    @Override
    public void renameFile(BinderFile file, String newName, final AsyncCallbacks.Callback<Void> callback) {
        if (file == null) {
            Log.w(logTag, "renameFile(), < file> cannot be empty!");
            return;
        }
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }
        // Signature files need a different request and parameter name: UPDATE_BOARD_SIGNATURE with
        // name, versus FILE_PAGE with new_name for other files.
        boolean isSignature = file instanceof SignatureFile;

        Request r;
        if (isSignature) {
            r = new Request("UPDATE_BOARD_SIGNATURE");
        } else {
            r = new Request("FILE_PAGE");
        }
        r.setRequestId(UUID.randomUUID().toString());
        r.setObjectId(file.getId());
        r.setTargetId(file.getObjectId());
        if (isSignature) r.addParam("name", newName);
        else r.addParam("new_name", newName);

        Log.i(logTag, "renameFile(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Deletes the given files from this binder in one DELETE_FILE request. A null or empty list
     * only logs, and success completes with null.
     */
    @Override
    public void deleteFiles(List<BinderFile> files, final AsyncCallbacks.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "deleteFiles(), <files> cannot be empty");
            return;
        }
        Request r = new Request("DELETE_FILE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());

        // This call runs on every non-empty delete. When client.removeKeyChainPass returns true
        // for this binder, the request carries the force flag; otherwise it is sent without it.
        if(client.removeKeyChainPass(binder.getObjectId())) {
            r.setForce(true);
        }

        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        r.addParam("files", fileIds);

        Log.i(logTag, "deleteFiles(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends CANCEL_UPLOAD_FILE for a single file, wrapped in a one-element files list. file is
     * dereferenced without a check, so it must not be null.
     */
    @Override
    public void cancelUpload(BinderFile file, final AsyncCallbacks.Callback<Void> callback) {
        Request r = new Request("CANCEL_UPLOAD_FILE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        List<String> files = new ArrayList<String>();
        files.add(file.getId());
        r.addParam("files", files);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Moves files into toFolder on ub's board, or within this binder when ub is null. Without
     * toFolder no to_folder_id is sent, and empty input only logs.
     */
    @Override
    public void moveFiles(List<BinderFile> files, BinderFolder toFolder, UserBoard ub,
                          final AsyncCallbacks.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(logTag, "moveFiles(), <files> cannot be empty");
            return;
        }
        Request r = new Request("BOARD_MOVE_FILE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        if (toFolder != null) {
            r.addParam("to_folder_id", toFolder.getId());
        }
        if (ub != null) {
            r.addParam("to_board_id", ub.getBoardId());
        } else {  // to my binder files
            r.addParam("to_board_id", binder.getObjectId());;
        }
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        r.addParam("files", fileIds);
        Log.i(logTag, "moveFiles(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Rejects a null folder, then wraps it in a one-element list for the list form.
     */
    @Override
    public void requestPublicUrl(BinderFolder folder, UrlCallback callback) {
        if (folder == null) {
            Log.w(logTag, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }
        requestPublicUrl(Arrays.asList(folder), callback);
    }


    /**
     * Asks for one public link covering the given folders. A null list only logs. An empty list
     * still sends the request, just without a folders parameter, and handlePublicUrlResponse
     * unpacks the answer.
     */
    @Override
    public void requestPublicUrl(List<BinderFolder> folders, final UrlCallback callback) {
        if (folders == null) {
            Log.w(logTag, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }
        Request r = new Request("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        if (folders != null && !folders.isEmpty()) {
            List<String> params = new ArrayList<String>();
            for (BinderFolder folder : folders) {
                params.add(folder.getId());
            }
            r.addParam("folders", params);
        }
        Log.i(logTag, "requestPublicViewUrl(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }


    /**
     * Single-file form. Pages are passed as null, so the request carries only a files parameter.
     */
    @Override
    public void requestPublicUrl(BinderFile file, final UrlCallback callback) {
        requestPublicUrl(Arrays.asList(file), null, callback);
    }

    // Returns a public access link to a file or pages.
    @Override
    public void requestPublicUrl(List<BinderFile> files, List<BinderPage> pages, final UrlCallback callback) {
        Request r = new Request("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        // A null list leaves its parameter out, but an empty list is still sent as an empty
        // parameter. emailPublicUrl, by contrast, also skips empty lists.
        if (files != null) {
            List<String> params = new ArrayList<String>();
            for (BinderFile file : files) {
                params.add(file.getId());
            }
            r.addParam("files", params);
        }
        if (pages != null) {
            List<String> params = new ArrayList<String>();
            for (BinderPage page : pages) {
                params.add(page.getId());
            }
            r.addParam("pages", params);
        }
        Log.i(logTag, "requestPublicViewUrl(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }

    /**
     * Emails public links for any mix of folders, files and pages to toMails. Each id list is
     * added only when it is non-null and non-empty. For example, passing null folders, one file,
     * null pages and an empty message sends only files and emails. toMails is added exactly as
     * given.
     */
    @Override
    public void emailPublicUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> toMails, String message, final AsyncCallbacks.Callback<Void> callback) {
        Request r = new Request("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        r.setRequestId(UUID.randomUUID().toString());
        r.setTargetId(binder.getObjectId());
        if (folders != null && !folders.isEmpty()) {
            List<String> params = new ArrayList<String>();
            for (BinderFolder folder : folders) {
                params.add(folder.getId());
            }
            r.addParam("folders", params);
        }
        if (files != null && !files.isEmpty()) {
            List<String> params = new ArrayList<String>();
            for (BinderFile file : files) {
                params.add(file.getId());
            }
            r.addParam("files", params);
        }
        if (pages != null && !pages.isEmpty()) {
            List<String> params = new ArrayList<String>();
            for (BinderPage page : pages) {
                params.add(page.getId());
            }
            r.addParam("pages", params);
        }

        r.addParam("emails", toMails);
        // The message is added only when it is not empty.
        if (StringUtils.isNotEmpty(message)) {
            r.addParam("message", message);
        }
        Log.i(logTag, "emailPublicViewUrl(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Rotates every page that file.fetchPages returns by degree, one request per page through
     * rotatePages. Nothing reports back to the caller.
     */
    @Override
    public void rotateFile(BinderFile file, long degree) {
        if (file == null) {
            Log.w(logTag, "rotateFile(), < file> cannot be null!");
            return;
        }
        rotatePages(file.fetchPages(), degree);
    }

    /**
     * Sends UPDATE_PAGE with the rotate amount for one page, targeting the page's own object id.
     * Pages refused by isRotatable are skipped with a warning. There is no callback: success is
     * silent, and a failure is only logged.
     */
    public void rotatePage(BinderPage page, long degree) {
        if (page == null) {
            Log.w(logTag, "rotatePage(), <page> cannot be null!");
            return;
        }
        if (!isRotatable(page)) {
            Log.w(logTag, "rotatePage(), the page cannot be rotatable.");
            return;
        }
        Request r = new Request("UPDATE_PAGE");
        r.setRequestId(UUID.randomUUID().toString());
        r.setObjectId(page.getId());
        r.setTargetId(page.getObjectId());
        r.addParam("rotate", degree);

        Log.i(logTag, "rotatePage(), req={}", r);
        client.sendRequest(r, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // The success branch is intentionally empty; only failures produce output.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                } else { // failed
                    Log.e(getLogTag(), "rotatePage(), errorCode={}, message={}", response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }



    public void rotatePages(List<BinderPage> pages, long degree) {
        if (pages == null || pages.isEmpty()) {
            Log.w(logTag, "rotatePages(), <pages> cannot be empty!");
            return;
        }
        // Each page is its own request, so one failure does not stop the rest. Null pages inside
        // the list are skipped by rotatePage.
        for (BinderPage page : pages) {
            rotatePage(page, degree);
        }
    }

    /**
     * Cancels all three subscriptions and drops fileListener. signatureListener, binder and both
     * caches keep their values, so a later subscribe call works without another initialize.
     */
    @Override
    public void reset() {
        unsubscribeFolders();
        unsubscribeFiles();
        unsubscribeSignatureFiles();
        fileListener = null;
    }

    /**
     * Turns the initial folder listing into BinderFolder objects. Ids are read as a string array
     * under data, not from the folders list that handleFoldersUpdate reads. A null response only
     * logs and skips the callback, and a missing array completes with an empty list.
     */
    private void handleFoldersResponse(JsonResponse response, AsyncCallbacks.Callback<List<BinderFolder>> callback) {
        if (response == null) {
            Log.w(logTag, "handleFoldersResponse(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BinderFolder> folders = new ArrayList<BinderFolder>();
            String subfolderIds[] = response.getStringArray("data");
            if (subfolderIds != null) {
                for (String subfolderId : subfolderIds) {
                    BinderFolder subfolder = new BinderFolder();
                    subfolder.setId(subfolderId);
                    subfolder.setObjectId(binder.getObjectId());
                    folders.add(subfolder);
                }
            }
            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Folders are not cached, so each event builds fresh BinderFolder instances. Operations other than
     * ADD, UPDATE and DELETE are ignored.
     */
    private void handleFoldersUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleFoldersUpdate(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            // The three lists are created lazily on first use. A group with no events stays null,
            // and its listener method is skipped.
            List<BinderFolder> changedFolders = null;
            List<BinderFolder> addedFolders = null;
            List<BinderFolder> deletedFolders = null;

            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> folders = data.getList("folders");
                if (folders != null) {
                    for (ResponseData folder : folders) {
                        String folderId = folder.getString("id");
                        BinderFolder f = new BinderFolder();
                        f.setId(folderId);
                        f.setObjectId(binder.getObjectId());
                        String operation = folder.getString("operation");
                        if ("ADD".equals(operation)) {
                            if (addedFolders == null) {
                                addedFolders = new ArrayList<BinderFolder>();
                            }
                            addedFolders.add(f);
                        } else if ("UPDATE".equals(operation)) {
                            if (changedFolders == null) {
                                changedFolders = new ArrayList<BinderFolder>();
                            }
                            changedFolders.add(f);
                        } else if ("DELETE".equals(operation)) {
                            if (deletedFolders == null) {
                                deletedFolders = new ArrayList<BinderFolder>();
                            }
                            deletedFolders.add(f);
                        }
                    }
                }
            }

            // Each non-empty group is delivered in one call, in the order added, updated, deleted.
            // With fileListener null the parsed events are discarded.
            if (fileListener != null) {
                if (addedFolders != null && !addedFolders.isEmpty()) {
                    fileListener.onFoldersAdded(addedFolders);
                }
                if (changedFolders != null && !changedFolders.isEmpty()) {
                    fileListener.onFoldersUpdated(changedFolders);
                }
                if (deletedFolders != null && !deletedFolders.isEmpty()) {
                    fileListener.onFoldersDeleted(deletedFolders);
                }
            }
        }
    }

    /**
     * Builds SignatureFile objects from the signatures list and caches each one by id, so later
     * update events hand the same instances to signatureListener. With a duplicate id both objects
     * appear in the callback list, but only the later one stays in the cache.
     */
    private void handleSignatureFilesResponse(JsonResponse response, AsyncCallbacks.Callback<List<SignatureFile>> callback) {
        if (response == null) {
            Log.w(logTag, "handleSignatureFilesResponse(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<SignatureFile> files = new ArrayList<SignatureFile>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> sigFiles = data.getList("signatures");
                if (sigFiles != null) {
                    for (ResponseData sigFile : sigFiles) {
                        String fileId = sigFile.getString("id");
                        SignatureFile file = new SignatureFile();
                        file.setId(fileId);
                        file.setObjectId(binder.getObjectId());

                        files.add(file);
                        signatureFilesById.put(fileId, file);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }

        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * ADD reuses a cached instance or creates and caches a new one. UPDATE and DELETE report only
     * ids already cached. A DELETE does not remove the entry, so a later UPDATE for that id still
     * resolves.
     */
    private void handleSignatureFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleSignatureFilesUpdate(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<SignatureFile> changedFiles = null;
            List<SignatureFile> addedFiles = null;
            List<SignatureFile> deletedFiles = null;
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> files = data.getList("signatures");
                if (files != null) {
                    for (ResponseData f : files) {
                        String fileId = f.getString("id");
                        String operation = f.getString("operation");
                        if ("ADD".equals(operation)) {
                            SignatureFile addedFile = signatureFilesById.get(fileId);
                            if (addedFile == null) {
                                addedFile = new SignatureFile();
                                addedFile.setId(fileId);
                                addedFile.setObjectId(binder.getObjectId());
                                signatureFilesById.put(fileId, addedFile);
                            }
                            if (addedFiles == null) {
                                addedFiles = new ArrayList<SignatureFile>();
                            }
                            addedFiles.add(addedFile);
                        } else if ("UPDATE".equals(operation)) {
                            SignatureFile changedFile = signatureFilesById.get(fileId);
                            if (changedFile != null) {
                                if (changedFiles == null) {
                                    changedFiles = new ArrayList<SignatureFile>();
                                }
                                changedFiles.add(changedFile);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SignatureFile deletedFile = signatureFilesById.get(fileId);
                            if (deletedFile != null) {
                                if (deletedFiles == null) {
                                    deletedFiles = new ArrayList<SignatureFile>();
                                }
                                deletedFiles.add(deletedFile);
                            }
                        }
                    }
                }
            }

            // Each non-empty group is delivered in one call, in the order added, updated, deleted,
            // and only when signatureListener is set.
            if (signatureListener != null) {
                if (addedFiles != null && !addedFiles.isEmpty()) {
                    signatureListener.onSignatureFilesAdded(addedFiles);
                }
                if (changedFiles != null && !changedFiles.isEmpty()) {
                    signatureListener.onSignatureFilesUpdated(changedFiles);
                }
                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    signatureListener.onSignatureFilesDeleted(deletedFiles);
                }
            }
        }
    }

    /**
     * Builds the initial file list from the string array under data and caches every file it
     * contains. Later UPDATE and page events refer to these cached instances.
     */
    private void handleFilesResponse(JsonResponse response, AsyncCallbacks.Callback<List<BinderFile>> callback) {
        if (response == null) {
            Log.w(logTag, "handleFilesResponse(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BinderFile> files = new ArrayList<BinderFile>();
            String fileIds[] = response.getStringArray("data");
            if (fileIds != null) {
                for (String fileId : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setId(fileId);
                    file.setObjectId(binder.getObjectId());
                    files.add(file);
                    filesById.put(fileId, file);
                }
            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sorts pushed file events into six groups: added, updated and deleted files, and created,
     * updated and deleted pages. Only ADD can introduce a file that is not already in filesById;
     * every other operation is dropped unless its file id is cached.
     */
    private void handleFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handleFilesUpdate(), no response content!");
        } else if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BinderFile> addedFiles = null;
            List<BinderFile> changedFiles = null;
            List<BinderFile> deletedFiles = null;
            List<BinderPage> createdPages = null;
            List<BinderPage> changedPages = null;
            List<BinderPage> deletedPages = null;

            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> files = data.getList("files");
                if (files != null) {
                    for (ResponseData f : files) {
                        String fileId = f.getString("id");
                        String operation = f.getString("operation");

                        if ("ADD".equals(operation)) {
                            // An ADD for an id already cached reports the cached instance. A new
                            // file is always reported as added, but it is cached only when
                            // isInFolder(currentFolder) holds, so later events for a file outside
                            // the current folder are not reported.
                            BinderFile addedFile = filesById.get(fileId);
                            if (addedFile == null) {
                                addedFile = new BinderFile();
                                addedFile.setId(fileId);
                                addedFile.setObjectId(binder.getObjectId());
                                if (addedFile.isInFolder(currentFolder)) {
                                    filesById.put(fileId, addedFile);
                                }
                            }
                            if (addedFiles == null) {
                                addedFiles = new ArrayList<BinderFile>();
                            }
                            addedFiles.add(addedFile);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile changedFile = filesById.get(fileId);
                            if (changedFile != null) {
                                if (changedFiles == null) {
                                    changedFiles = new ArrayList<BinderFile>();
                                }
                                changedFiles.add(changedFile);

                                // A FILE_UPLOAD event changes the cached file in place. UPLOADING
                                // stores convert status 10 and the pushed progress, DONE stores 30
                                // with progress 100, ERROR stores 40, and CONVERT_INVALID_PASSWORD
                                // stores 80. Because listeners run only after the loop, they see
                                // these values.
                                ResponseData event = f.getObject("event");
                                if (event != null && "FILE_UPLOAD".equals(event.getString("name"))) {
                                    String uploadStatus = event.getString("upload_status");
                                    if ("UPLOADING".equals(uploadStatus)) {
                                        // The pushed progress is narrowed from double to float,
                                        // and DONE forces 100 whatever the last pushed value was.
                                        float uploadProgress = (float) event.getDouble("progress");
                                        changedFile.setConvertStatus(10);
                                        changedFile.setProgress(uploadProgress);
                                    } else if ("DONE".equals(uploadStatus)) {
                                        changedFile.setConvertStatus(30);
                                        changedFile.setProgress(100.0F);
                                    } else if ("ERROR".equals(uploadStatus)) {
                                        changedFile.setConvertStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(uploadStatus)) {
                                        changedFile.setConvertStatus(80);
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // As in the signature handler, the file stays in filesById after a
                            // DELETE.
                            BinderFile deletedFile = filesById.get(fileId);
                            if (deletedFile != null) {
                                if (deletedFiles == null) {
                                    deletedFiles = new ArrayList<BinderFile>();
                                }
                                deletedFiles.add(deletedFile);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page events need the owning file to be cached, but the file itself
                            // is not reported as changed. Each page is a new BinderPage carrying
                            // page_id and the binder id.
                            BinderFile changedFile = filesById.get(fileId);
                            if (changedFile != null) {
                                if (createdPages == null) {
                                    createdPages = new ArrayList<BinderPage>();
                                }
                                String pageId = f.getString("page_id");
                                BinderPage createdPage = new BinderPage();
                                createdPage.setId(pageId);
                                createdPage.setObjectId(binder.getObjectId());
                                createdPages.add(createdPage);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile changedFile = filesById.get(fileId);
                            if (changedFile != null) {
                                if (changedPages == null) {
                                    changedPages = new ArrayList<BinderPage>();
                                }
                                String pageId = f.getString("page_id");
                                BinderPage changedPage = new BinderPage();
                                changedPage.setId(pageId);
                                changedPage.setObjectId(binder.getObjectId());
                                changedPages.add(changedPage);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile changedFile = filesById.get(fileId);
                            if (changedFile != null) {
                                if (deletedPages == null) {
                                    deletedPages = new ArrayList<BinderPage>();
                                }
                                String pageId = f.getString("page_id");
                                BinderPage deletedPage = new BinderPage();
                                deletedPage.setId(pageId);
                                deletedPage.setObjectId(binder.getObjectId());
                                deletedPages.add(deletedPage);
                            }
                        }
                    }
                }
            }

            // The order flags depend only on their keys being present in data. file_order_update
            // calls onFileOrderUpdated with null and page_order_update calls onPageOrderUpdated.
            // After that, files are delivered as added, updated, deleted, and pages as created,
            // updated, deleted.
            if (fileListener != null) {
                if (data != null && data.has("file_order_update")) {
                    fileListener.onFileOrderUpdated(null);
                }
                if (data != null && data.has("page_order_update")) {
                    fileListener.onPageOrderUpdated();
                }
                if (addedFiles != null && !addedFiles.isEmpty()) {
                    fileListener.onFilesAdded(addedFiles);
                }
                if (changedFiles != null && !changedFiles.isEmpty()) {
                    fileListener.onFilesUpdated(changedFiles);
                }
                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    fileListener.onFilesDeleted(deletedFiles);
                }

                if (createdPages != null && !createdPages.isEmpty()) {
                    fileListener.onPagesCreated(createdPages);
                }
                if (changedPages != null && !changedPages.isEmpty()) {
                    fileListener.onPagesUpdated(changedPages);
                }
                if (deletedPages != null && !deletedPages.isEmpty()) {
                    fileListener.onPagesDeleted(deletedPages);
                }
            }
        }
    }

    /**
     * Passes url, picture_url and download_url to callback on success; each is null when the
     * response has no data. On failure the error code and description go to onError. response must
     * not be null, because its status is read first.
     */
    private void handlePublicUrlResponse(JsonResponse response, final UrlCallback callback) {
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            String url = null;
            String picUrl = null;
            String downloadUrl = null;
            if (data != null) {
                url = data.getString("url");
                picUrl = data.getString("picture_url");
                downloadUrl = data.getString("download_url");
            }

            if (callback != null) {
                callback.onUrlReady(url, picUrl, downloadUrl);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * A page is rotatable unless it is null or its page type is 40, 20 or 60; every other type,
     * including unlisted ones, passes.
     */
    private boolean isRotatable(BinderPage page) {
        return page != null && page.getPageType() != 40
                && page.getPageType() != 20
                && page.getPageType() != 60;
    }

    /**
     * Cancels the live file subscription, if any, and clears its id. With no id it does nothing,
     * so it can run before every new file subscription.
     */
    private void unsubscribeFiles() {
        if (!StringUtils.isEmpty(fileRequestId)) {
            client.cancelRequest(fileRequestId);
            fileRequestId = null;
        }
    }

    /**
     * Same as unsubscribeFiles, for the folder subscription.
     */
    private void unsubscribeFolders() {
        if (!StringUtils.isEmpty(folderRequestId)) {
            client.cancelRequest(folderRequestId);
            folderRequestId = null;
        }
    }

    /**
     * Same as unsubscribeFiles, for the signature subscription; signatureFilesById is cleared
     * separately by subscribeSignatureFiles.
     */
    private void unsubscribeSignatureFiles() {
        if (!StringUtils.isEmpty(signatureRequestId)) {
            client.cancelRequest(signatureRequestId);
            signatureRequestId = null;
        }
    }
}
