/*
 * Sends requests that add content to a binder through the shared SdkApi from BinderSdk. Each
 * create method checks that a binder is bound and, except for whiteboards, that a path or URL is
 * given. It then builds a CREATE_FILE request with a fresh random request id, the binder's object
 * id, an optional folder id, type-specific params and the supress_feed option. Resource uploads
 * take two steps: generateUploadFeed fills an UploadTicket from a GET_UPLOAD_FEED_ID request, then
 * uploadResourceFile sends UPLOAD_ORIGINAL_FILE with those ids. Several methods return the
 * JsonResponse that sendRequest gives back; the others discard it.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK requests that add files to the bound binder. Every create call needs setBinder
 * first, and every response is handled by handleCreateFileResponse.
 */
public class BinderFileCreator implements FileImportInteractor {
    private static final String TAG = "aa";
    /**
     * Bound by setBinder, and read both when a request is built and when its response is handled.
     */
    private Binder binder;
    /**
     * Taken from BinderSdk when the creator is constructed, so every creator shares the same SDK
     * instance.
     */
    private SdkApi sdk = BinderSdk.getSdk();

    @Override
    public void setBinder(Binder binder) {
        this.binder = binder;
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String title, boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        // Fails fast with IllegalStateException before any request is built when setBinder has not
        // supplied a binder.
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        Request request = new Request("CREATE_FILE");
        // A fresh random UUID per call, so repeated calls with identical arguments still form
        // distinct requests.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        // The SDK decides per binder object id whether the key chain pass must be removed. The
        // flag is set on the request only when it answers true.
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }

        request.addParam("type", "whiteboard");
        // Zero means use the default: width 0 with height 600 sends 768 by 600, and 0 by 0 sends
        // 768 by 1024.
        request.addParam("width", width == 0 ? 768 : width);
        request.addParam("height", height == 0 ? 1024 : height);
        // A null title is sent as an empty name rather than left out.
        request.addParam("name", title == null ? "" : title);
        if (folder != null) {
            request.setFolderId(folder.getId());
        }
        request.addOption("supress_feed", is_without_feed);
        Log.i(TAG, "createWhiteboardFile(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder folder, String url_path, String title, boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        // Null and empty URLs are both rejected, since StringUtils.isEmpty is true for either.
        if (StringUtils.isEmpty(url_path)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }

        request.addParam("type", "url");
        request.addParam("url", url_path);
        // Unlike the other create methods, a null or empty title leaves out the name param
        // entirely.
        if (!StringUtils.isEmpty(title)) {
            request.addParam("name", title);
        }
        if (folder != null) {
            request.setFolderId(folder.getId());
        }
        request.addOption("supress_feed", is_without_feed);
        Log.i(TAG, "createUrlFile(), req={}", request);
        // The SDK's return value is handed to the caller here. Whiteboard, web and clip creation
        // discard it.
        return sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWebFile(BinderFolder folder, String uri_path, final String title, int width, int height, String configuration, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(uri_path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }
        request.addParam("type", "web");
        request.addParam("path", uri_path);
        request.addParam("name", title == null ? "" : title);

        if (folder != null) {
            request.setFolderId(folder.getId());
        }
        request.addOption("supress_feed", is_without_feed);

        Log.i(TAG, "createWebFile(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createImageFile(BinderFolder folder, String filePath, final String title, long width, long height, String thumbnailPath, String originalPath, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }
        // Image, video, clip and resource upload requests are marked as file transfers.
        // Whiteboard, URL, web and location requests are not.
        request.setFileTransfer(true);
        request.addParam("type", "image");
        // Width and height go through unchanged, with none of the zero defaults that whiteboards
        // get.
        request.addParam("width", width);
        request.addParam("height", height);
        request.addParam("path", filePath);
        request.addParam("name", title == null ? "" : title);

        // Optional paths are added only when non-empty, so an empty thumbnail or original path is
        // never sent.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            request.addParam("thumbnail_path", thumbnailPath);
        }

        if (folder != null) {
            request.setFolderId(folder.getId());
        }

        if (!StringUtils.isEmpty(originalPath)) {
            request.addParam("original_path", originalPath);
        }

        request.addOption("supress_feed", is_without_feed);

        Log.i(TAG, "createImageFile(), req={}", request);
        return sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createVideoFile(BinderFolder folder, String filePath, final String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }
        request.setFileTransfer(true);
        request.addParam("type", "video");
        request.addParam("path", filePath);
        request.addParam("name", title == null ? "" : title);

        // Thumbnail and background paths are optional. Width, height and media_length are always
        // sent as given, even when 0.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request.addParam("thumbnail_path", thumbnailPath);
        }

        if (StringUtils.isNotEmpty(backgroundPath)) {
            request.addParam("background_path", backgroundPath);
        }

        request.addParam("width", width);
        request.addParam("height", height);
        request.addParam("media_length", mediaLength);

        if (folder != null) {
            request.setFolderId(folder.getId());
        }

        request.addOption("supress_feed", is_without_feed);

        Log.i(TAG, "createVideoFile(), req={}", request);
        return sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Builds the same request as createVideoFile, but with type "note" and no return value.
     */
    @Override
    public void createClipFile(BinderFolder folder, String filePath, final String title, long width, long height, String backgroundPath, String thumbnailPath, long mediaLength, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }
        request.setFileTransfer(true);
        request.addParam("type", "note");
        request.addParam("path", filePath);
        request.addParam("name", title == null ? "" : title);

        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request.addParam("thumbnail_path", thumbnailPath);
        }

        if (StringUtils.isNotEmpty(backgroundPath)) {
            request.addParam("background_path", backgroundPath);
        }

        request.addParam("width", width);
        request.addParam("height", height);
        request.addParam("media_length", mediaLength);

        if (folder != null) {
            request.setFolderId(folder.getId());
        }
        request.addOption("supress_feed", is_without_feed);

        Log.i(TAG, "createClipFile(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder folder, String url_path, final String title, long width, long height, String thumbnailPath, Map<String, String> tags, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(url_path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        Request request = new Request("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (sdk.removeKeyChainPass(binder.getObjectId())) {
            request.setRemoveKeyChainPass(true);
        }

        request.addParam("type", "geo_location");
        // The location's URL goes under the path key, and width and height are sent unchanged.
        request.addParam("path", url_path);
        request.addParam("name", title == null ? "" : title);

        request.addParam("width", width);
        request.addParam("height", height);

        if (StringUtils.isNotEmpty(thumbnailPath)) {
            request.addParam("thumbnail_path", thumbnailPath);
        }

        // Each tag becomes an object with name and string_value, e.g. the map {k=v} sends tags
        // [{name: k, string_value: v}]. The order follows the map's key iteration.
        if (tags != null) {
            List<JSONObject> list = new ArrayList<>();
            Set<String> keySet = tags.keySet();
            try {
                for (String key : keySet) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", key);
                    jsonObject.put("string_value", tags.get(key));
                    list.add(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty map still sends an empty tags list; only a null map leaves tags out.
            request.addParam("tags", list);
        }

        if (folder != null) {
            request.setFolderId(folder.getId());
        }

        request.addOption("supress_feed", is_without_feed);


        Log.i(TAG, "createLocationFile(), req={}", request);
        return sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Returns null without sending anything when the upload ids are missing; otherwise it returns
     * the SDK's response to the upload request.
     */
    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, String filePath, final String title, final boolean is_without_feed, final ApiCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        // The ticket's ids come from the GET_UPLOAD_FEED_ID response. Both must be non-empty
        // before the upload request is built.
        UploadTicket gen_feed = new UploadTicket();
        generateUploadFeed(gen_feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", gen_feed.uploadId, gen_feed.uploadFileId);
        if (StringUtils.isEmpty(gen_feed.uploadId) || StringUtils.isEmpty(gen_feed.uploadFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            // The callback is not invoked on this path.
            return null;
        } else {
            Request request = new Request("UPLOAD_ORIGINAL_FILE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binder.getObjectId());
            request.setFileTransfer(true);
            request.addParam("path", filePath);
            request.addParam("name", title == null ? "" : title);
            // upload_id carries the ticket's uploadId, which is read from upload_feed_id in the
            // earlier response.
            request.addParam("upload_id", gen_feed.uploadId);
            request.addParam("upload_file_id", gen_feed.uploadFileId);

            if (folder != null) {
                request.setFolderId(folder.getId());
            }

            request.addOption("supress_feed", is_without_feed);

            Log.i(TAG, "uploadResourceFile(), req={}", request);
            // The upload response goes through the same handler, so onCompleted gets a BinderFile
            // built from its file_id.
            return sdk.sendRequest(request, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse response, String taskID) {
                    handleCreateFileResponse(response, callback);
                }
            });
        }
    }

    /**
     * Fills the given ticket's uploadId and uploadFileId from the GET_UPLOAD_FEED_ID response.
     * uploadResourceFile reads those fields right after calling this.
     */
    @Override
    public void generateUploadFeed(final UploadTicket ticket) {
        // A null ticket is logged and ignored, and no request is sent.
        if (ticket == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }
        Request request = new Request("GET_UPLOAD_FEED_ID");
        request.setRequestId(UUID.randomUUID().toString());
        // Needs setBinder to have run, since the binder's object id is the only target of this
        // request.
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "generateUploadFileFeed(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String taskID) {
                // Only a successful response with data writes the ids. Any other outcome leaves
                // the ticket's fields as they were.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData rd = response.getData();
                    if (rd != null) {
                        ticket.uploadId = rd.getString("upload_feed_id");
                        ticket.uploadFileId = rd.getString("upload_file_id");
                    }
                }
            }
        });
    }

    /**
     * Turns a create or upload response into a BinderFile for the callback. Success always calls
     * onCompleted, passing null when no id is found. Error calls onError. Any other status reaches
     * neither.
     */
    private void handleCreateFileResponse(final JsonResponse response, final ApiCallbacks.Callback<BinderFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", response);
        JsonResponse.ResponseStatus status = response.getStatus();
        if (status == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            String id = null;
            BinderFile entity = null;
            if (data != null) {
                // file_id may be a list of items or a single string.
                // {file_id:[{item_id:A},{item_id:B}]} gives A, and {file_id:B} gives B.
                List<ResponseData> responseData = data.getList("file_id");
                if (responseData == null || responseData.isEmpty()) {
                    id = data.getString("file_id");
                } else {
                    ResponseData firstItem = responseData.get(0); // use the first item of the list
                    if (firstItem != null) {
                        id = firstItem.getString("item_id");
                    }
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                // An empty string id counts as not found, the same as null.
                if (!StringUtils.isEmpty(id)) {
                    entity = new BinderFile();
                    entity.setId(id);
                    // The object id comes from the binder bound when the response is handled, so
                    // rebinding between send and response changes it.
                    entity.setObjectId(binder.getObjectId());
                }
            }
            if (callback != null) {
                callback.onCompleted(entity);
            }
        } else if (status == JsonResponse.ResponseStatus.ERROR) {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
