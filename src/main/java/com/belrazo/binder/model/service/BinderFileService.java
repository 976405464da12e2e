/*
 * Keeps one live server subscription per instance, either to a binder folder's file list or to a
 * signature file's page list. It also sends single requests that create to-dos and set local mode.
 * setBinder must run first, because every request targets the binder's object id. Starting either
 * subscription cancels the one already open, so the two never run at the same time. Files and
 * pages are cached by id, so repeated responses and pushed updates hand out the same objects.
 * handleFilesUpdate sorts pushed changes into per-kind lists and reports them to the folder
 * listener.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BinderFileService implements PageLoader {
    private final static String logTag = "az";
    /**
     * Taken from BinderSdk once per instance and shared by all subscriptions and single requests.
     */
    private SdkApi client = BinderSdk.getSdk();

    /**
     * May be null. Pushed file changes still update the caches, but nothing is reported.
     */
    private BinderFileFolderInteractor.FolderSubscriptionListener listener;
    private Binder binder;
    /**
     * Id of the open subscription, or null when none is open. Both subscribe methods replace it.
     */
    private String requestId;

    /**
     * Cache of files by id, filled by list responses and ADD pushes. Only DELETE pushes remove
     * entries. cleanup keeps them.
     */
    private Map<String, BinderFile> filesById = new HashMap<String, BinderFile>();
    /**
     * Cache of pages by id, filled by page lists and PAGE_CREATE pushes. Only PAGE_DELETE pushes
     * remove entries.
     */
    private Map<String, BinderPage> pagesById = new HashMap<String, BinderPage>();

    @Override
    public void setBinder(Binder binder, BinderFileFolderInteractor.FolderSubscriptionListener listener) {
        // Only stores the binder and listener. The next subscription uses both.
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void subscribeFiles(BinderFolder folder, final AsyncCallbacks.Callback<List<Entity>> resultCallback) {
        // An open page subscription is cancelled as well, because both subscriptions share
        // requestId.
        cancelSubscription();

        Request req = new Request("RETRIEVE_LIST");

        requestId = UUID.randomUUID().toString();
        // The callback is registered under requestId, and every field is set, before the request
        // is handed to sendRequest at the end.
        client.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                handleFilesUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String errorDesc) {
                handleFilesResponse(response, resultCallback);
            }
        });
        req.setRequestId(requestId);
        // With a null folder, no item id is set, and the request targets only the binder.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        // Throws a NullPointerException if setBinder has not supplied a binder.
        req.setTargetId(binder.getObjectId());
        req.setSubscribe(true);
        // The "property" value selects the list. subscribePages asks for "pages" here.
        req.addParam("property", "files");
        Log.i(logTag, "subscribePages(), req={}", req);
        client.sendRequest(req);
    }

    @Override
    public void subscribePages(SignatureFile file, final AsyncCallbacks.Callback<List<BinderPage>> resultCallback) {
        // A null file logs and returns before the cancel, so an existing subscription stays open
        // and resultCallback is never invoked.
        if (file == null) {
            Log.w(logTag, "subscribePages: no signature file");
            return;
        }

        cancelSubscription();

        Request req = new Request("RETRIEVE_LIST");

        requestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                // Pushed replies on a page subscription go to handleUpdateAck. It applies nothing,
                // so the listener hears nothing about them.
                handleUpdateAck(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String errorDesc) {
                handlePagesResponse(response, resultCallback);
            }
        });
        req.setRequestId(requestId);
        req.setItemId(file.getId());
        req.setTargetId(binder.getObjectId());
        req.setSubscribe(true);
        req.addParam("property", "pages");
        Log.i(logTag, "subscribePages(), req={}", req);
        client.sendRequest(req);
    }

    @Override
    public void createTodo(String title, List<String> userIds, final AsyncCallbacks.Callback<BinderTodo> resultCallback) {
        // A null or empty title throws before any request is built.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binder.getObjectId());
        req.addParam("name", title);
        // mentioned_user_ids is sent only when there is at least one id.
        if (userIds != null && !userIds.isEmpty()) {
            req.addParam("mentioned_user_ids", userIds);
        }

        Log.i(logTag, "createTodo(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    BinderTodo todo = null;
                    ResponseData json = response.getData();
                    if (json != null) {
                        String id = json.getString("todo_id");
                        todo = new BinderTodo();
                        todo.setId(id);
                        todo.setObjectId(binder.getObjectId());
                    }
                    if (resultCallback != null) {
                        resultCallback.onCompleted(todo);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setLocalMode(boolean isLocal, final AsyncCallbacks.Callback<Void> resultCallback) {
        Request req = new Request("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setTargetId(binder.getObjectId());
        // Both true and false are sent as given. The reply is reduced to completion or error, like
        // createTodo's.
        req.addParam("is_local_mode", isLocal);

        Log.i(logTag, "setLocalMode(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String errDesc) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (resultCallback != null) {
                        resultCallback.onCompleted(null);
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Only the subscription is cancelled. Both caches and the binder stay in place for a later
        // subscribe.
        cancelSubscription();
    }

    /**
     * Returns pages in server order. Known ids reuse the cached BinderPage, and new ids are created and
     * cached. A null response calls neither callback. Success without "pages" gives an empty list.
     */
    private void handlePagesResponse(JsonResponse response, final AsyncCallbacks.Callback<List<BinderPage>> resultCallback) {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BinderPage> pages = new ArrayList<BinderPage>();
            ResponseData json = response.getData();

            if (json != null) {
                List<ResponseData> pagesJson = json.getList("pages");
                if (pagesJson != null) {
                    for (ResponseData pageJson : pagesJson) {
                        String pageId = pageJson.getString("id");
                        // Reusing the cached page keeps the same object across responses, so a
                        // listener's references stay valid. A new id is cached for next time.
                        BinderPage page = pagesById.get(pageId);
                        if (page == null) {
                            page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(binder.getObjectId());
                            pagesById.put(pageId, page);
                        }
                        pages.add(page);
                    }
                }
            }

            if (resultCallback != null) {
                resultCallback.onCompleted(pages);
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Checks only for null. No cache or listener is touched.
     */
    private void handleUpdateAck(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        // the status is read but not acted on
        response.getStatus();
    }

    /**
     * On SUCCESS, builds the file list from the response's top-level "data" string array, not from
     * a data object as pages are. For example, ["f1","f2"] with f1 already cached returns the
     * cached f1 and a new f2, and both are cached afterwards. A missing array gives an empty list.
     * Any other status reports the error code and description, and a null response calls neither
     * callback.
     */
    private void handleFilesResponse(JsonResponse response, final AsyncCallbacks.Callback<List<Entity>> resultCallback) {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Entity> files = new ArrayList<Entity>();
            String[] fileIds = response.getStringArray("data");
            if (fileIds != null) {
                for (String fileId : fileIds) {
                    BinderFile file = filesById.get(fileId);
                    if (file == null) {
                        file = new BinderFile();
                        file.setId(fileId);
                        file.setObjectId(binder.getObjectId());
                        filesById.put(fileId, file);
                    }
                    files.add(file);
                }
            }
            if (resultCallback != null) {
                resultCallback.onCompleted(files);
            }
        }
        else {
            if (resultCallback != null) {
                resultCallback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "handlePagesUpdate(), no response content!");
            return;
        }
        Log.d(logTag, "handlePagesUpdate(),  response = {}", response);

        // Pushes that are not SUCCESS are ignored without a callback.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData json = response.getData();

            // These lists are created only when an item of that kind appears, so null means
            // nothing of that kind changed.
            List<BinderFile> filesAdded = null, filesUpdated= null, filesRemoved= null;
            List<BinderPage> pagesAdded = null, pagesUpdated = null, pagesRemoved = null;

            // With no data object, no per-item change is read, and the order flags below are
            // skipped too.
            List<ResponseData> filesJson = json != null ? json.getList("files") : null;
            if (filesJson != null) {
                for (ResponseData fileJson : filesJson) {
                    String fileId = fileJson.getString("id");
                    String operation = fileJson.getString("operation");

                    // ADD reuses a cached file or creates and caches one. A duplicate ADD in one
                    // push adds the same object to filesAdded twice.
                    if ("ADD".equals(operation)) {
                        BinderFile file = filesById.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setId(fileId);
                            file.setObjectId(binder.getObjectId());
                            filesById.put(fileId, file);
                        }
                        if (filesAdded == null) {
                            filesAdded = new ArrayList<BinderFile>();
                        }
                        filesAdded.add(file);

                    } else if ("UPDATE".equals(operation)) {
                        BinderFile file = filesById.get(fileId);
                        // UPDATE for an id that is not cached is ignored. No file is created for
                        // it.
                        if (file != null) {

                            if (filesUpdated == null) {
                                filesUpdated = new ArrayList<BinderFile>();
                            }
                            // The file is reported as updated even when the push carries no event.
                            filesUpdated.add(file);

                            ResponseData eventJson = fileJson.getObject("event");

                            if (eventJson != null) {
                                String eventName = eventJson.getString("name");

                                if ("FILE_UPLOAD".equals(eventName)) {
                                    String uploadStatus = eventJson.getString("upload_status");
                                    // Upload states map to fixed convert statuses: UPLOADING sets
                                    // 10 with the event's progress, DONE sets 30 and progress 100,
                                    // ERROR sets 40, and CONVERT_INVALID_PASSWORD sets 80. Any
                                    // other value leaves the file unchanged.
                                    if ("UPLOADING".equals(uploadStatus)) {
                                        // The event's double progress is narrowed to float for
                                        // setProgress.
                                        float progress = (float) eventJson.getDouble("progress");
                                        file.setConvertStatus(10);
                                        file.setProgress(progress);
                                    } else if ("DONE".equals(uploadStatus)) {
                                        file.setConvertStatus(30);
                                        file.setProgress(100.0F);
                                    } else if ("ERROR".equals(uploadStatus)) {
                                        file.setConvertStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(uploadStatus)) {
                                        file.setConvertStatus(80);
                                    }
                                } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                    int convertStatus = eventJson.getInt("file_convert_status");
                                    // This event copies the server's status number as it is,
                                    // without the mapping above.
                                    file.setConvertStatus(convertStatus);
                                }
                            }
                        }

                    } else if ("DELETE".equals(operation)) {
                        // Removal takes the file out of the cache and returns it. An unknown id
                        // yields null and is not reported.
                        BinderFile file = filesById.remove(fileId);
                        if (file != null) {
                            if (filesRemoved == null) {
                                filesRemoved = new ArrayList<BinderFile>();
                            }
                            filesRemoved.add(file);
                        }
                    } else if ("PAGE_CREATE".equals(operation)) {
                        // Page operations read "page_id", while file operations read "id".
                        String pageId = fileJson.getString("page_id");
                        BinderPage page = pagesById.get(pageId);
                        if (page == null) {
                            page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(binder.getObjectId());
                            pagesById.put(pageId, page);
                        }
                        if (pagesAdded == null) {
                            pagesAdded = new ArrayList<BinderPage>();
                        }
                        pagesAdded.add(page);

                    } else if ("PAGE_UPDATE".equals(operation)) {
                        String pageId = fileJson.getString("page_id");
                        BinderPage page = pagesById.get(pageId);
                        if (page != null) {
                            if (pagesUpdated == null) {
                                pagesUpdated = new ArrayList<BinderPage>();
                            }
                            pagesUpdated.add(page);
                        }
                    } else if ("PAGE_DELETE".equals(operation)) {
                        String pageId = fileJson.getString("page_id");
                        // The page leaves the cache here, so a later PAGE_UPDATE for the same id
                        // is ignored.
                        BinderPage page = pagesById.remove(pageId);
                        if (page != null) {
                            if (pagesRemoved == null) {
                                pagesRemoved = new ArrayList<BinderPage>();
                            }
                            pagesRemoved.add(page);
                        }
                    }
                }
            }

            // Listener calls run in a fixed order: file order, page order, then files added,
            // updated and removed, then pages added, updated and removed. For example, a push that
            // deletes f1 and creates p1 calls onFilesRemoved([f1]) and then onPagesAdded([p1]).
            if (listener != null) {
                if (json != null && json.has("file_order_update")) {
                    // The key only needs to be present. Its value is not read, and the listener is
                    // passed null.
                    listener.onFileOrderUpdated(null);
                }
                if (json != null && json.has("page_order_update")) {
                    listener.onPageOrderUpdated();
                }
                if (filesAdded != null && !filesAdded.isEmpty()) {
                    listener.onFilesAdded(filesAdded);
                }
                if (filesUpdated != null && !filesUpdated.isEmpty()) {
                    listener.onFilesUpdated(filesUpdated);
                }
                if (filesRemoved != null && !filesRemoved.isEmpty()) {
                    listener.onFilesRemoved(filesRemoved);
                }
                if (pagesAdded != null && !pagesAdded.isEmpty()) {
                    listener.onPagesAdded(pagesAdded);
                }
                if (pagesUpdated != null && !pagesUpdated.isEmpty()) {
                    listener.onPagesUpdated(pagesUpdated);
                }
                if (pagesRemoved != null && !pagesRemoved.isEmpty()) {
                    listener.onPagesRemoved(pagesRemoved);
                }
            }

        }
    }

    private void cancelSubscription() {
        // StringUtils.isEmpty is true for null and "", so a cancel is sent only while a
        // subscription is open. Clearing the id makes repeated calls harmless.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) requestId)) {
            client.cancelRequest(requestId);
            requestId = null;
        }
    }
}
