/*
 * Runs requests for one attached binder page through the SDK client. Each method builds a Request
 * that names the page or one of its parts, sends it, and turns the JsonResponse into a callback
 * result or an error. attach must run first, because most methods dereference mPage. The page
 * subscription and the element and position-comment retrievals keep their request ids in fields,
 * so later responses on those ids reach the update handlers; these keep the id-keyed caches in
 * step and notify the attached listener, and reset cancels them. Signing flows chain requests: a
 * signee look-up or creation comes before assignment, and a resource upload comes before the
 * element update.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * One instance serves the page given to attach. Its caches and stored request ids are plain
 * fields, written both by callers and by the response listeners registered with isdkClient.
 */
public class PageServiceImpl implements ElementSubscriber {
    private static final String TAG = "ax";
    /**
     * Receives the element, position-comment and page events from the update handlers. Each
     * handler checks it for null, so with no listener the caches still change but nothing is
     * notified.
     */
    private ElementRepositoryListener listener;
    /**
     * Target of almost every request through getId and getObjectId. It starts null, and many
     * methods dereference it without a check, so attach must run before them. unsubscribe, the
     * signee methods and some signature methods do check it, and only log when it is missing.
     */
    private BinderPage mPage = null;
    /**
     * Taken from BinderSdk.getSdk() when the object is built. The resource-path conversions call
     * BinderSdk.getSdk() again to get the data folder, while updateVector uses this field.
     */
    private SdkApi isdkClient = BinderSdk.getSdk();
    /**
     * Holds the subscription id for as long as the subscription lasts, so repeated subscribe calls
     * reuse one listener. Only unsubscribe cancels it and sets it back to null.
     */
    private String subscribeRequestId = null;
    /**
     * Id under which the elements listener from retrieveElements stays registered. That listener
     * sends onDetailedResponse to handleElementsResponse and onResponse to handleElementsUpdate,
     * until clearElementsRequest cancels the id.
     */
    private String elementsRequestId = null;
    /**
     * Same role as elementsRequestId for the position-comment listener from
     * retrievePositionComments, cancelled by clearPositionCommentsRequest.
     */
    private String positionCommentsRequestId = null;
    /**
     * Read only by clearElementUpdateRequest, which reset calls.
     */
    private String elementUpdateRequestId = null;
    /**
     * Caches SvgTag objects by element id, so list responses and ADD entries hand out one object
     * per id. retrieveElements empties it, and DELETE entries remove from it. createElement and
     * updateElement return the cached object when the response id is already present.
     */
    private Map<String, SvgTag> elementsById = new HashMap();
    private Map<String, FeedItem> commentsById = new HashMap();
    /**
     * Caches PositionComment objects by id and is filled the same way as elementsById. No
     * retrieval clears it, so a comment that was already seen keeps its object across refreshes
     * and across reset.
     */
    private Map<String, PositionComment> positionCommentsById = new HashMap();
    private Map<String, Feed> signeeCache = new HashMap();

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void attach(BinderPage m, ElementRepositoryListener listener) {
        this.mPage = m;
        this.listener = listener;
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void subscribe() {
        // SUBSCRIBE_BOARD_PAGE carries only the ids. What comes back is handled by the listener
        // registered under subscribeRequestId, not by a callback passed to sendRequest.
        Request req = new Request("SUBSCRIBE_BOARD_PAGE");
        // Only when the stored id is empty is a fresh id made and a listener registered for
        // it. Otherwise the existing id and its listener are reused, and only the request is sent
        // again.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) this.subscribeRequestId)) {
            this.subscribeRequestId = UUID.randomUUID().toString();
            // onDetailedResponse is left empty. Only onResponse forwards to handlePageUpdated,
            // which reads the event list and calls the page-level listener methods.
            this.isdkClient.sendRequestWithCallback(this.subscribeRequestId, new SdkApi.DetailedResponseListener() {
                @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
                public void onDetailedResponse(JsonResponse response, String requestId) {
                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    PageServiceImpl.this.handlePageUpdated(response);
                }
            });
        }
        req.setRequestId(this.subscribeRequestId);
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "subscribe(), req={}", req);
        // Sent with a null callback. The request id set above is the only link between this
        // request and the registered listener, so changing it would leave the listener deaf.
        this.isdkClient.sendRequest(req, null);
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void retrieveElements(final ApiCallbacks.Callback<List<SvgTag>> callback) {
        // The cache is emptied before the new list arrives, so the list response builds new SvgTag
        // objects. Callers that still hold objects from an earlier retrieval will not get those
        // same instances back.
        this.elementsById.clear();
        // Cancels the previous elements listener before a new id replaces it. At most one elements
        // listener is then registered per instance, and old ids cannot feed stale updates into the
        // cache.
        clearElementsRequest();
        Request req = new Request("RETRIEVE_LIST");
        this.elementsRequestId = UUID.randomUUID().toString();
        // The two callbacks split the traffic on this id. onDetailedResponse completes the
        // caller's callback with the full list. onResponse applies ADD, UPDATE and DELETE entries
        // and reports them to listener.
        this.isdkClient.sendRequestWithCallback(this.elementsRequestId, new SdkApi.DetailedResponseListener() {
            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onDetailedResponse(JsonResponse response, String requestId) {
                PageServiceImpl.this.handleElementsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                PageServiceImpl.this.handleElementsUpdate(response);
            }
        });
        req.setRequestId(this.elementsRequestId);
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // The value elements names the list to fetch, and it is also the key that both element
        // handlers read their entries from.
        req.addParam("property", "elements");
        req.setRefresh(true);
        this.isdkClient.sendRequest(req, null);
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void retrievePositionComments(final ApiCallbacks.Callback<List<PositionComment>> callback) {
        // Only the earlier request is cancelled. positionCommentsById keeps its entries, unlike
        // elementsById in retrieveElements, so known comments return as the same objects.
        clearPositionCommentsRequest();
        Request req = new Request("RETRIEVE_LIST");
        this.positionCommentsRequestId = UUID.randomUUID().toString();
        // Splits traffic like the elements listener: onDetailedResponse sends the full list to
        // callback, and onResponse sends entries tagged with an operation to
        // handlePositionCommentsUpdate.
        this.isdkClient.sendRequestWithCallback(this.positionCommentsRequestId, new SdkApi.DetailedResponseListener() {
            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onDetailedResponse(JsonResponse response, String requestId) {
                PageServiceImpl.this.handlePositionCommentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                PageServiceImpl.this.handlePositionCommentsUpdate(response);
            }
        });
        req.setRequestId(this.positionCommentsRequestId);
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // page_position_comments is both the requested property and the key the two
        // position-comment handlers read their lists from.
        req.addParam("property", "page_position_comments");
        req.setRefresh(true);
        this.isdkClient.sendRequest(req, null);
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createElement(String svgTag, int type, List<String> resourceNames, List<String> resourcePaths, final ApiCallbacks.Callback<SvgTag> callback) {
        // A null or empty svgTag logs and returns without calling callback, so a caller waiting on
        // that callback gets no answer.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) svgTag)) {
            Log.w(TAG, "createElement(), <svgTag> cannot be empty!");
            return;
        }
        Request req = new Request("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // The request is marked secure only when removeKeyChainPass for the page's binder id
        // returns true. createSignatureElement, createCommentWithOriginal and
        // createPositionComment use the same check.
        if (this.isdkClient.removeKeyChainPass(this.mPage.getBinderId())) {
            req.setSecure(true);
        }
        req.addParam("svg_tag", svgTag);
        req.addParam("type", Integer.valueOf(type));
        // resource_names is added only when a list is given. resource_paths below is always added,
        // and may be an empty list.
        if (resourceNames != null) {
            req.addParam("resource_names", resourceNames);
        }
        List<String> resourceFilePaths = new ArrayList<>();
        if (resourcePaths != null) {
            // Empty entries are dropped, and the rest become absolute paths through
            // FileHelper.toFile. With names ["a","b"] and paths ["", "/x"], two names go out with
            // one path.
            for (String resourcePath : resourcePaths) {
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resourcePath)) {
                    resourceFilePaths.add(FileHelper.toFile(resourcePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
                }
            }
        }
        req.addParam("resource_paths", resourceFilePaths);
        Log.i(TAG, "createElement(), req={}", req);
        // On success the element id is read from item_id. A cached element with that id is
        // returned as it is. Otherwise a new SvgTag is built but not stored in elementsById, so a
        // later ADD entry for the same id caches a different object.
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    SvgTag element = null;
                    ResponseData data = response.getData();
                    // A SUCCESS status with no data completes callback with null rather than
                    // reporting an error.
                    if (data != null) {
                        String elemId = data.getString("item_id");
                        element = PageServiceImpl.this.elementsById.get(elemId);
                        if (element == null) {
                            element = new SvgTag();
                            element.setId(elemId);
                            element.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createSignatureElement(String svgTag, int type, final ApiCallbacks.Callback<SvgTag> callback) {
        // Only null is rejected. An empty string passes this check and is sent, while
        // createElement rejects empty tags too.
        if (svgTag == null) {
            Log.w(TAG, "createSignatureElement: no svg tag!");
            return;
        }
        Request req = new Request("CREATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        if (this.isdkClient.removeKeyChainPass(this.mPage.getBinderId())) {
            req.setSecure(true);
        }
        req.addParam("svg_tag", svgTag);
        req.addParam("type", Integer.valueOf(type));
        Log.i(TAG, "createSignatureElement(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    SignatureElement element = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        // The id comes from element_id, not item_id as in createElement. A new
                        // SignatureElement is always built, without checking elementsById or
                        // adding to it.
                        String elemId = data.getString("element_id");
                        element = new SignatureElement();
                        element.setId(elemId);
                        element.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(element);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateSignatureElement(SvgTag element, String svgTag, List<String> resourceNames, List<String> resourcePaths, final ApiCallbacks.Callback<Void> callback) {
        // Returns without calling callback when either argument is null. From here on the
        // request's item id is the element's own id rather than the page id.
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        Request req = new Request("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("svg_tag", svgTag);
        // resource_names is added as given, null included, while createElement skips a null list.
        req.addParam("resource_names", resourceNames);
        List<String> resourceFilePaths = new ArrayList<>();
        // Follows the same path rule as createElement, so resource_paths can hold fewer entries
        // than resource_names and the two lists need not line up by index.
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resourcePath)) {
                    resourceFilePaths.add(FileHelper.toFile(resourcePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
                }
            }
        }
        req.addParam("resource_paths", resourceFilePaths);
        Log.i(TAG, "updateSignatureElement(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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
     * Private follow-up used by signElement and by the online branch of
     * uploadSignatureElementResource. It sends UPDATE_PAGE_SIGNATURE_ELEMENT with is_signed in
     * place of the resource lists. A null element or svgTag logs and returns without calling
     * callback.
     */
    private void updateSignatureElementSigned(SvgTag element, String svgTag, boolean isLocalSigned, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svgTag, Boolean.valueOf(isLocalSigned), callback);
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        Request req = new Request("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("svg_tag", svgTag);
        // is_signed carries whatever value the caller passes, which in every call here is the
        // element's isLocallySigned result rather than a fixed true.
        req.addParam("is_signed", Boolean.valueOf(isLocalSigned));
        Log.i(TAG, "updateSignatureElement(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void deleteSignatureElements(List<SvgTag> elements, final ApiCallbacks.Callback<Void> callback) {
        // A null or empty list logs and returns without calling callback.
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }
        Request req = new Request("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // Only the ids are sent, in list order. The request's item id stays the page id, because
        // the elements to delete travel in the elements param.
        List<String> elementIds = new ArrayList<>();
        for (SvgTag elem : elements) {
            elementIds.add(elem.getId());
        }
        req.addParam("elements", elementIds);
        Log.i(TAG, "deleteSignatureElements(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                // Success does not change elementsById. Cached elements leave the map only when a
                // DELETE entry reaches handleElementsUpdate.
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void deleteElement(SvgTag element, ApiCallbacks.Callback<Void> callback) {
        // Wraps the one element in a one-entry list, so it shares DELETE_PAGE_ELEMENT and all of
        // deleteElements' checks and callback handling.
        deleteElements(Arrays.asList(element), callback);
    }

    /**
     * Public but not an interface override. It has the same shape as deleteSignatureElements,
     * differing only in the request type DELETE_PAGE_ELEMENT, and likewise leaves the cache to
     * DELETE entries.
     */
    public void deleteElements(List<SvgTag> elements, final ApiCallbacks.Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(TAG, "deleteElements(), <elements> cannot be empty!");
            return;
        }
        Request req = new Request("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        List<String> elementIds = new ArrayList<>();
        for (SvgTag elem : elements) {
            elementIds.add(elem.getId());
        }
        req.addParam("elements", elementIds);
        Log.i(TAG, "deleteElements(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createComment(String text, List<String> mentionedUserIds, String filePath, long dataLength, final ApiCallbacks.Callback<FeedItem> callback) {
        // Passes null as the original item, so no original_comment param is added.
        createCommentWithOriginal(text, mentionedUserIds, filePath, dataLength, null, callback);
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createCommentWithOriginal(String text, List<String> mentionedUserIds, String filePath, long dataLength, FeedItem orignalFeedItem, final ApiCallbacks.Callback<FeedItem> callback) {
        // The request type depends on filePath alone: CREATE_PAGE_COMMENT when it is empty,
        // UPLOAD_PAGE_COMMENT otherwise.
        Request req = new Request(org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) filePath) ? "CREATE_PAGE_COMMENT" : "UPLOAD_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // With a file, the media path and dataLength go out and text becomes optional. Without
        // one, empty text throws IllegalArgumentException right away, before any
        // request is sent and without calling callback.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) filePath)) {
            req.addParam("path", FileHelper.toFile(filePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
            req.addParam("duration", Long.valueOf(dataLength));
        } else if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) text)) {
            // Text is trimmed before sending. Text made only of spaces is not empty to isEmpty, so
            // with no file it passes the check above and is sent as an empty string: for text "
            // " the throw is skipped and "" goes out.
            req.addParam("text", text.trim());
        }
        // An empty mention list is treated like null and left out.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addParam("mentioned_user_ids", mentionedUserIds);
        }
        if (orignalFeedItem != null) {
            // Only the original item's id is sent, under original_comment.
            req.addParam("original_comment", orignalFeedItem.getId());
        }
        if (this.isdkClient.removeKeyChainPass(this.mPage.getBinderId())) {
            req.setSecure(true);
        }
        Log.i(TAG, "createComment(), req={}", req);
        // The comment requests and the signee look-ups use sendRequestSync, while element and
        // signature requests use sendRequest.
        this.isdkClient.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                // On success the new comment's id is read from item_id into a fresh FeedItem,
                // which is not stored in any map. With no data the callback gets null.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    FeedItem comment = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String fileId = data.getString("item_id");
                        comment = new FeedItem();
                        comment.setId(fileId);
                        comment.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(comment);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateComment(FeedItem comment, String text, List<String> mentionedUserIds, final ApiCallbacks.Callback<Void> callback) {
        // Passing -1 for both indices means updateCommentWithIndex adds no position params.
        updateCommentWithIndex(comment, -1, -1, text, mentionedUserIds, callback);
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateCommentWithIndex(FeedItem comment, int index_x, int index_y, String text, List<String> mentionedUserIds, final ApiCallbacks.Callback<Void> callback) {
        // A null comment throws IllegalArgumentException before anything is sent, where the
        // element methods log and return instead.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        Request req = new Request("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // Replaces the page id set just above, so the request's item id is the comment's id while
        // objectId still names the page.
        req.setItemId(comment.getId());
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) text)) {
            req.addParam("text", text.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addParam("mentioned_user_ids", mentionedUserIds);
        }
        // The -1 test is already covered by >= 0, so any negative index is left out. For index_x 5
        // and index_y -3, only index_x is sent.
        if (index_x != -1 && index_x >= 0) {
            req.addParam("index_x", Integer.valueOf(index_x));
        }
        if (index_y != -1 && index_y >= 0) {
            req.addParam("index_y", Integer.valueOf(index_y));
        }
        // is_modified is sent as true with every update, whether or not text, mentions or indices
        // were added.
        req.addParam("is_modified", true);
        Log.i(TAG, "updateComment(), req={}", req);
        this.isdkClient.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void deleteComment(FeedItem comment, final ApiCallbacks.Callback<Void> callback) {
        // Throws for a null comment before building the request, the same way
        // updateCommentWithIndex does.
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }
        Request req = new Request("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // Unlike updateCommentWithIndex, the item id stays the page id and the comment is named by
        // comment_id.
        req.addParam("comment_id", comment.getId());
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void rotatePage(long rotate, final ApiCallbacks.Callback<Void> callback) {
        Request req = new Request("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // The value is sent as a Long exactly as given. No range or unit check is made here.
        req.addParam("rotate", Long.valueOf(rotate));
        Log.i(TAG, "rotate(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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
     * Returns without calling callback when filePath is empty. generate_feed is forwarded as
     * given.
     */
    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateVector(String filePath, boolean generateFeed, final ApiCallbacks.Callback<Void> callback) {
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) filePath)) {
            Log.w(TAG, "updateVector(), <filePath> cannot be empty!");
            return;
        }
        // FileHelper.toFile resolves filePath against the data folder of isdkClient, and the
        // absolute path is what the request carries as file_path.
        File srcFile = FileHelper.toFile(filePath, this.isdkClient.getDataFolder());
        Request req = new Request("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("file_path", srcFile.getAbsolutePath());
        req.addParam("generate_feed", Boolean.valueOf(generateFeed));
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void requestPageEditor(final ApiCallbacks.Callback<Void> callback) {
        // Only the page ids are sent. Success just completes callback, and no lock state is
        // recorded in this object.
        Request req = new Request("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "requestPageEditor(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void removePageEditorLock(final ApiCallbacks.Callback<Void> callback) {
        // Counterpart of requestPageEditor. Nothing here ties the two together, so the caller has
        // to know whether a lock was requested.
        Request req = new Request("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void rename(String name, final ApiCallbacks.Callback<Void> callback) {
        // Returns without calling callback when name is empty. rename and rotatePage both
        // send UPDATE_PAGE and differ only in the parameter.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) name)) {
            Log.w(TAG, "<name> cannot be empty!");
            return;
        }
        Request req = new Request("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // The name is sent untrimmed. A name made only of spaces passes the empty check above and
        // is sent as it is.
        req.addParam("new_name", name);
        Log.i(TAG, "rename(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createPositionComment(int index_x, int index_y, String text, String filePath, long dataLength, List<String> mentionedUserIds, final ApiCallbacks.Callback<PositionComment> callback) {
        Log.i(TAG, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", Integer.valueOf(index_x), Integer.valueOf(index_y), text, filePath, Long.valueOf(dataLength), callback);
        // Always CREATE_PAGE_COMMENT, even when a file is given, while createCommentWithOriginal
        // switches to UPLOAD_PAGE_COMMENT for files.
        Request req = new Request("CREATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // Same file-or-text rule as createCommentWithOriginal: with no file, empty text throws
        // IllegalArgumentException before anything is sent and callback is never called.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) filePath)) {
            req.addParam("path", FileHelper.toFile(filePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
            req.addParam("duration", Long.valueOf(dataLength));
        } else if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) text)) {
            // Text is sent untrimmed here, while createCommentWithOriginal and
            // updateCommentWithIndex trim it.
            req.addParam("text", text);
        }
        // Both indices are always sent as given, negatives included, unlike
        // updateCommentWithIndex, which drops negative values.
        req.addParam("index_x", Integer.valueOf(index_x));
        req.addParam("index_y", Integer.valueOf(index_y));
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addParam("mentioned_user_ids", mentionedUserIds);
        }
        if (this.isdkClient.removeKeyChainPass(this.mPage.getBinderId())) {
            req.setSecure(true);
        }
        Log.i(TAG, "createPositionComment(), req={}", req);
        this.isdkClient.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    PositionComment comment = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        // The id is read from comment_id. The new PositionComment is not put into
                        // positionCommentsById, so a later ADD entry for that id caches a separate
                        // object.
                        String commentId = data.getString("comment_id");
                        comment = new PositionComment();
                        comment.setId(commentId);
                        comment.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(comment);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void reset() {
        // Drops the three stored request ids and then the subscription. The caches elementsById
        // and positionCommentsById stay filled.
        clearElementsRequest();
        clearElementUpdateRequest();
        clearPositionCommentsRequest();
        // unsubscribe sends UNSUBSCRIBE_BOARD_PAGE whenever a page is attached, even when
        // subscribe was never called. Without a page it only logs.
        unsubscribe();
    }

    /**
     * Builds the full element list in response order, reusing cached objects by id and caching new
     * ones. A null response logs and returns without calling callback. A failed status goes to
     * onError with the response's code and description.
     */
    private void handleElementsResponse(JsonResponse response, ApiCallbacks.Callback<List<SvgTag>> callback) {
        if (response == null) {
            Log.w(TAG, "handleElementsResponse(), no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<SvgTag> elements = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                // Missing data or a missing elements key produces an empty list through
                // onCompleted, not an error.
                List<ResponseData> elementList = data.getList("elements");
                if (elementList != null) {
                    for (ResponseData elemData : elementList) {
                        String elemId = elemData.getString("id");
                        // Duplicate ids share one object. For ids a, b, a the result has three
                        // entries but the map gains only two.
                        SvgTag elem = this.elementsById.get(elemId);
                        if (elem == null) {
                            elem = new SvgTag();
                            elem.setId(elemId);
                            elem.setObjectId(this.mPage.getObjectId());
                            this.elementsById.put(elemId, elem);
                        }
                        elements.add(elem);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(elements);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sorts each entry by its operation into added, updated and deleted lists. It then calls
     * listener once per non-empty list, always in the order added, updated, deleted, whatever the
     * entry order was.
     */
    private void handleElementsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleElementsUpdate(), no response content!");
            return;
        }
        // A non-SUCCESS status is dropped without logging, and nothing reaches the listener.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<SvgTag> cur_elements = new ArrayList<>();
            List<SvgTag> new_elements = new ArrayList<>();
            List<SvgTag> del_elements = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> elementList = data.getList("elements");
                if (elementList != null) {
                    for (ResponseData elemData : elementList) {
                        String elemId = elemData.getString("id");
                        // The operation must equal ADD, UPDATE or DELETE exactly, case included.
                        // Any other value, or none, skips the entry.
                        String operation = elemData.getString("operation");
                        if ("ADD".equals(operation)) {
                            // ADD for an id already cached reuses that object and still reports it
                            // as added.
                            SvgTag elem = this.elementsById.get(elemId);
                            if (elem == null) {
                                elem = new SvgTag();
                                elem.setId(elemId);
                                elem.setObjectId(this.mPage.getObjectId());
                                this.elementsById.put(elemId, elem);
                            }
                            new_elements.add(elem);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE for an id that is not cached is dropped, because there is no
                            // object to report.
                            SvgTag elem = this.elementsById.get(elemId);
                            if (elem != null) {
                                cur_elements.add(elem);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the id from the cache at once, so later entries in
                            // the same batch see it gone. For DELETE x then UPDATE x, only the
                            // deletion is reported. For ADD y then DELETE y, y appears in both the
                            // added list and the deleted list.
                            SvgTag elem = this.elementsById.remove(elemId);
                            if (elem != null) {
                                del_elements.add(elem);
                            }
                        }
                    }
                }
            }
            if (this.listener != null) {
                if (!new_elements.isEmpty()) {
                    this.listener.onElementsAdded(new_elements);
                }
                if (!cur_elements.isEmpty()) {
                    this.listener.onElementsUpdated(cur_elements);
                }
                if (!del_elements.isEmpty()) {
                    this.listener.onElementsDeleted(del_elements);
                }
            }
        }
    }

    /**
     * Walks the event list and calls one listener method per recognised name, in list order.
     * Unknown names are ignored, and a failed status or a null listener leads to no calls.
     */
    private void handlePageUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handlePageUpdated(), no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData data = response.getData();
            // A SUCCESS response without data ends the handling without logging.
            if (data == null) {
                return;
            }
            List<ResponseData> list = data.getList("event");
            if (list != null) {
                for (ResponseData res : list) {
                    String name = res.getString("name");
                    if ("PAGE_VECTOR_UPDATED".equals(name)) {
                        if (this.listener != null) {
                            this.listener.onPageVectorUpdated();
                        }
                    } else if ("PAGE_UPDATED".equals(name)) {
                        if (this.listener != null) {
                            this.listener.onPageUpdated();
                        }
                    } else if ("PAGE_DELETED".equals(name) && this.listener != null) {
                        this.listener.onPageDeleted();
                    }
                }
            }
        }
    }

    /**
     * Mirrors handleElementsResponse for page_position_comments, with positionCommentsById as the
     * cache. Since that map is never cleared by a retrieval, ids seen before return their earlier
     * objects.
     */
    private void handlePositionCommentsResponse(JsonResponse response, ApiCallbacks.Callback<List<PositionComment>> callback) {
        if (response == null) {
            Log.w(TAG, "handlePositionCommentsResponse(), no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<PositionComment> comments = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> commentList = data.getList("page_position_comments");
                if (commentList != null) {
                    for (ResponseData commentData : commentList) {
                        String commentId = commentData.getString("id");
                        // Duplicate ids share one object here too, so a list with the same id
                        // twice gives two entries pointing to one PositionComment.
                        PositionComment comment = this.positionCommentsById.get(commentId);
                        if (comment == null) {
                            comment = new PositionComment();
                            comment.setId(commentId);
                            comment.setObjectId(this.mPage.getObjectId());
                            this.positionCommentsById.put(commentId, comment);
                        }
                        comments.add(comment);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(comments);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Applies the same operation sorting and the same added, updated, deleted notification order
     * as handleElementsUpdate, to positionCommentsById and the listener's position-comment
     * methods.
     */
    private void handlePositionCommentsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handlePositionCommentsUpdate(), no response content!");
            return;
        }
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<PositionComment> cur_comments = new ArrayList<>();
            List<PositionComment> new_comments = new ArrayList<>();
            List<PositionComment> del_comments = new ArrayList<>();
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> commentList = data.getList("page_position_comments");
                if (commentList != null) {
                    for (ResponseData commentData : commentList) {
                        String commentId = commentData.getString("id");
                        String operation = commentData.getString("operation");
                        // As with elements, a DELETE earlier in the batch hides the id from a
                        // later UPDATE, and an unknown operation skips the entry.
                        if ("ADD".equals(operation)) {
                            PositionComment comment = this.positionCommentsById.get(commentId);
                            if (comment == null) {
                                comment = new PositionComment();
                                comment.setId(commentId);
                                comment.setObjectId(this.mPage.getObjectId());
                                this.positionCommentsById.put(commentId, comment);
                            }
                            new_comments.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            PositionComment comment = this.positionCommentsById.get(commentId);
                            if (comment != null) {
                                cur_comments.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            PositionComment comment = this.positionCommentsById.remove(commentId);
                            if (comment != null) {
                                del_comments.add(comment);
                            }
                        }
                    }
                }
            }
            if (this.listener != null) {
                if (!new_comments.isEmpty()) {
                    this.listener.onPositionCommentsAdded(new_comments);
                }
                if (!cur_comments.isEmpty()) {
                    this.listener.onPositionCommentsUpdated(cur_comments);
                }
                if (!del_comments.isEmpty()) {
                    this.listener.onPositionCommentsDeleted(del_comments);
                }
            }
        }
    }

    /**
     * Needs an attached page: without one it logs and returns, and the subscription listener stays
     * registered.
     */
    private void unsubscribe() {
        if (this.mPage == null) {
            Log.w(TAG, "unsubscribe(), no page object!");
            return;
        }
        Request req = new Request("UNSUBSCRIBE_BOARD_PAGE");
        // The unsubscribe request gets a fresh id instead of subscribeRequestId, so its response
        // does not reach the subscription listener.
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "unsubscribe(), req={}", req);
        this.isdkClient.sendRequest(req, null);
        // Cancelling and nulling the stored id makes the next subscribe register a new listener
        // under a new id.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) this.subscribeRequestId)) {
            this.isdkClient.cancelRequest(this.subscribeRequestId);
            this.subscribeRequestId = null;
        }
    }

    /**
     * Each clear method cancels the stored id only when it is not empty, then nulls it, so a
     * second call does nothing.
     */
    private void clearElementUpdateRequest() {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) this.elementUpdateRequestId)) {
            this.isdkClient.cancelRequest(this.elementUpdateRequestId);
            this.elementUpdateRequestId = null;
        }
    }

    private void clearPositionCommentsRequest() {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) this.positionCommentsRequestId)) {
            this.isdkClient.cancelRequest(this.positionCommentsRequestId);
            this.positionCommentsRequestId = null;
        }
    }

    private void clearElementsRequest() {
        if (org.apache.commons.lang3.StringUtils.isNotEmpty((CharSequence) this.elementsRequestId)) {
            this.isdkClient.cancelRequest(this.elementsRequestId);
            this.elementsRequestId = null;
        }
    }

    // The returned signee only gets its id once the GET_SIGNEE response arrives.
    private Signee getSigneeByUserId(Member member) {
        // Returns null after a warning when no page or binder is attached or member is null.
        // Otherwise it always returns a non-null Signee, so callers test its id rather than the
        // reference.
        if (this.mPage != null && this.mPage.getBinder() != null) {
            if (member != null) {
                Signee signee = new Signee();
                Request req = new Request("GET_SIGNEE");
                req.setRequestId(UUID.randomUUID().toString());
                // GET_SIGNEE targets the binder id as its item id, while objectId is still the
                // page's object id.
                req.setItemId(this.mPage.getBinder().getId());
                req.setObjectId(this.mPage.getObjectId());
                // Prefers user_id and falls back to the member's email only when the user id is
                // empty, the same rule that signee creation uses.
                if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) member.getUserId())) {
                    req.addParam("email", member.getEmail());
                } else {
                    req.addParam("user_id", member.getUserId());
                }
                this.isdkClient.sendRequestSync(req, new SdkApi.CallbackListener() {
                    @Override // com.belrazo.isdk.SdkApi.CallbackListener
                    public void onResponse(JsonResponse response, String requestId) {
                        // A failed status or missing data leaves the signee without an id. Callers
                        // read that as not found and go on to create one.
                        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                            ResponseData data = response.getData();
                            if (data != null) {
                                signee.setId(data.getString("signee_id"));
                                signee.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                                return;
                            }
                            Log.w(PageServiceImpl.TAG, "onResponse: no data!");
                        }
                    }
                });
                return signee;
            }
            Log.w(TAG, "getSigneeByUserId: <member> cannot be null!");
            return null;
        }
        Log.w(TAG, "getSigneeByUserId: cannot get file object!");
        return null;
    }

    // The returned signee only gets its id once the GET_SIGNEE response arrives.
    private Signee getSigneeByEmail(String email) {
        // An empty or null email returns null before any request is built.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) email)) {
            Log.w(TAG, "getSigneeByEmail: <email> cannot be null!");
            return null;
        }
        if (this.mPage != null && this.mPage.getBinder() != null) {
            // The Signee is created before the request, so the listener fills in the same object
            // that this method returns.
            final Signee signee = new Signee();
            Request req = new Request("GET_SIGNEE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.mPage.getBinder().getId());
            req.setObjectId(this.mPage.getObjectId());
            req.addParam("email", email);
            this.isdkClient.sendRequestSync(req, new SdkApi.CallbackListener() {
                @Override // com.belrazo.isdk.SdkApi.CallbackListener
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        ResponseData data = response.getData();
                        if (data != null) {
                            signee.setId(data.getString("signee_id"));
                            signee.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                            return;
                        }
                        Log.w(PageServiceImpl.TAG, "onResponse: no data!");
                    }
                }
            });
            return signee;
        }
        Log.w(TAG, "getSigneeByEmail: cannot get file object!");
        return null;
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createSigneeByUserId(Member member, ApiCallbacks.Callback<Signee> callback) {
        // A null member returns without calling callback.
        if (member == null) {
            Log.w(TAG, "createSignee: no member object!");
            return;
        }
        if (this.mPage != null && this.mPage.getBinder() != null) {
            // An id already set on the looked-up signee means it exists, so it is handed back
            // through onCompleted and no creation request is sent.
            Signee signee = getSigneeByUserId(member);
            if (signee != null && !StringUtils.isNullOrEmpty(signee.getId())) {
                Log.i(TAG, "No need to create signee as it was existed.");
                callback.onCompleted(signee);
                return;
            }
            Request req = new Request("CREATE_SIGNATURE_SIGNEE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.mPage.getBinder().getId());
            req.setObjectId(this.mPage.getObjectId());
            // The user id is preferred, and the member's email is sent only when the
            // user id is empty.
            if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) member.getUserId())) {
                req.addParam("email", member.getEmail());
            } else {
                req.addParam("user_id", member.getUserId());
            }
            Log.i(TAG, "createSignee: req={}", req);
            // Creation goes out through sendRequest. On success the id is read from signee_id into
            // a new Signee, or callback gets null when the response has no data.
            this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
                @Override // com.belrazo.isdk.SdkApi.CallbackListener
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        Signee newSignee = null;
                        ResponseData data = response.getData();
                        if (data != null) {
                            String signeeId = data.getString("signee_id");
                            newSignee = new Signee();
                            newSignee.setId(signeeId);
                            newSignee.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                        }
                        if (callback != null) {
                            callback.onCompleted(newSignee);
                            return;
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        // With no page or binder the method only logs, and callback is never called.
        Log.w(TAG, "getSigneeByUserId: cannot get file object!");
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createSigneeByEmail(String email, ApiCallbacks.Callback<Signee> callback) {
        // Unlike the user-id variant, an empty email is reported to callback as onError with code
        // 404 instead of a silent return.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) email)) {
            Log.w(TAG, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
                return;
            }
            return;
        }
        if (this.mPage != null && this.mPage.getBinder() != null) {
            // The look-up sends email alone. If it yields an id, creation is skipped and that
            // signee completes callback.
            Signee signee = getSigneeByEmail(email);
            if (signee != null && !StringUtils.isNullOrEmpty(signee.getId())) {
                Log.i(TAG, "No need to create signee as it was existed.");
                callback.onCompleted(signee);
                return;
            }
            Request req = new Request("CREATE_SIGNATURE_SIGNEE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.mPage.getBinder().getId());
            req.setObjectId(this.mPage.getObjectId());
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) email)) {
                req.addParam("email", email);
            }
            Log.i(TAG, "createSignee: req={}", req);
            this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
                @Override // com.belrazo.isdk.SdkApi.CallbackListener
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        Signee newSignee = null;
                        ResponseData data = response.getData();
                        if (data != null) {
                            String signeeId = data.getString("signee_id");
                            newSignee = new Signee();
                            newSignee.setId(signeeId);
                            newSignee.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                        }
                        if (callback != null) {
                            callback.onCompleted(newSignee);
                            return;
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        Log.w(TAG, "getSigneeByUserId: cannot get file object!");
    }

    /**
     * Sends all signees in one request to the binder. Without a page or binder it only logs, and
     * callback is never called.
     */
    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void createSignees(JSONArray array, ApiCallbacks.Callback<Signee> callback) {
        if (this.mPage != null && this.mPage.getBinder() != null) {
            Request req = new Request("CREATE_SIGNATURE_SIGNEES");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.mPage.getBinder().getId());
            req.setObjectId(this.mPage.getObjectId());
            // The JSONArray is passed as given, with no check of its entries or of whether it is
            // empty or null.
            req.addParam("signees", array);
            Log.i(TAG, "createSignee: req={}", req);
            this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
                @Override // com.belrazo.isdk.SdkApi.CallbackListener
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        List<Signee> signees = new ArrayList<>();
                        // On success the response data is not read into the result, and callback
                        // completes with null rather than with any Signee.
                        response.getData();
                        if (callback != null) {
                            callback.onCompleted(null);
                            return;
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        Log.w(TAG, "getSigneeByUserId: cannot get file object!");
    }

    /**
     * Final step of assignment. Each null check logs and returns without calling callback. The
     * element's id becomes the item id, and the signee's id goes out as signee_id.
     */
    private void assignSignatureElementToSignee(SvgTag element, Signee signee, final ApiCallbacks.Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "assignSignatureElementTo: no element!");
            return;
        }
        if (signee == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        if (this.mPage == null) {
            Log.w(TAG, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }
        Request req = new Request("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("signee_id", signee.getId());
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void assignSignatureElementTo(final SvgTag element, Member member, final ApiCallbacks.Callback<Void> callback) {
        // A null member logs and returns without calling callback.
        if (member == null) {
            Log.w(TAG, "assignSignatureElementTo: no signee!");
            return;
        }
        // Looks the signee up first. When it has no id, createSigneeByUserId runs, and that method
        // does its own GET_SIGNEE look-up again before it sends CREATE_SIGNATURE_SIGNEE.
        final Signee signee = getSigneeByUserId(member);
        if (signee == null || StringUtils.isNullOrEmpty(signee.getId())) {
            createSigneeByUserId(member, new ApiCallbacks.Callback<Signee>() {
                    @Override
                    public void onCompleted(Signee newSignee) {
                        onSigneeCreated(newSignee);
                    }

                    // A null signee, which comes from a successful creation without data, ends the
                    // chain here without calling callback.
                    public void onSigneeCreated(Signee newSignee) {
                        Log.i(PageServiceImpl.TAG, "onCompleted");
                        if (newSignee != null) {
                            PageServiceImpl.this.assignSignatureElementToSignee(element, newSignee, callback);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(PageServiceImpl.TAG, "onError: errorCode={}, message={}", Integer.valueOf(errCode), errMsg);
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }
            });
        } else {
            assignSignatureElementToSignee(element, signee, callback);
        }
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void unassignSignatureElement(SvgTag element, final ApiCallbacks.Callback<Void> callback) {
        if (element == null) {
            Log.w(TAG, "unassignSignatureElement: no element!");
            return;
        }
        if (this.mPage == null) {
            Log.w(TAG, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }
        Request req = new Request("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void signElementOffline(final SignatureElement element, final String svgTag, final String pngPath, String svgPath, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, pngPath, svgPath, callback);
        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }
        // If either path is empty, the resource upload is skipped and only the element state
        // is updated.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) pngPath) || org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) svgPath)) {
            boolean isLocalySigned = element.isLocallySigned();
            // is_signed is true only when svgTag is non-null and the element reports
            // isLocallySigned. With a null svgTag it is false whatever the element says.
            updateSignatureElementOffline(element, svgTag, svgTag != null && isLocalySigned, callback);
        } else {
            // pngPath goes out as resource_name and svgPath as resource_path. The true flag makes
            // the follow-up updateSignatureElementOffline, which uses isLocallySigned alone as
            // is_signed.
            uploadSignatureElementResource(element, svgTag, pngPath, svgPath, true, callback);
        }
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void signElement(final SignatureElement element, final String svgTag, final String pngPath, String svgPath, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svgTag, pngPath, svgPath, callback);
        if (element == null) {
            Log.w(TAG, "signElementOffline: no signature element");
            return;
        }
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) pngPath) || org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) svgPath)) {
            boolean isLocalySigned = element.isLocallySigned();
            // Here svgTag is not checked before the call. A null svgTag makes
            // updateSignatureElementSigned log and return, so callback is never called.
            updateSignatureElementSigned(element, svgTag, isLocalySigned, callback);
        } else {
            // false selects the online follow-up: after a successful upload,
            // updateSignatureElementSigned sends UPDATE_PAGE_SIGNATURE_ELEMENT.
            uploadSignatureElementResource(element, svgTag, pngPath, svgPath, false, callback);
        }
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void uploadSignatureElementResource(SignatureElement element, String svgTag, String resourceName, String resourcePath, boolean isOffline, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svgTag, resourceName, resourcePath, Boolean.valueOf(isOffline), callback);
        if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        Request req = new Request("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        // The upload targets the page id, not the element's id. The element is used only by the
        // update that follows.
        req.setItemId(this.mPage.getId());
        req.setObjectId(this.mPage.getObjectId());
        // Name and path are each added only when they are not empty. The path goes out as
        // given, without the FileHelper.toFile conversion used for element resources.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resourceName)) {
            req.addParam("resource_name", resourceName);
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resourcePath)) {
            req.addParam("resource_path", resourcePath);
        }
        Log.i(TAG, "uploadSignatureElementResource(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // isOffline chooses the second request. Either LOCAL_UPDATE_SIGNATURE_ELEMENT
                    // goes out through updateSignatureElementOffline, or
                    // UPDATE_PAGE_SIGNATURE_ELEMENT through updateSignatureElementSigned. callback
                    // finishes only when that second request answers.
                    if (isOffline) {
                        boolean isLocalySigned = element.isLocallySigned();
                        PageServiceImpl.this.updateSignatureElementOffline(element, svgTag, isLocalySigned, callback);
                        return;
                    } else {
                        boolean isLocalSigned = element.isLocallySigned();
                        PageServiceImpl.this.updateSignatureElementSigned(element, svgTag, isLocalSigned, callback);
                        return;
                    }
                }
                // A failed upload goes straight to onError, and no update request is sent.
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Shared end point of both offline paths in signElementOffline and
     * uploadSignatureElementResource. A null element or a missing page logs and returns without
     * calling callback.
     */
    private void updateSignatureElementOffline(SvgTag element, String svgTag, boolean isSigned, final ApiCallbacks.Callback<Void> callback) {
        Log.i(TAG, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svgTag, Boolean.valueOf(isSigned), callback);
        if (element == null) {
            Log.w(TAG, "updateSignatureElementOffline: no page element!");
            return;
        }
        if (this.mPage == null) {
            Log.w(TAG, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }
        Request req = new Request("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        // svg_tag is left out when it is empty, but is_signed is always sent.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) svgTag)) {
            req.addParam("svg_tag", svgTag);
        }
        req.addParam("is_signed", Boolean.valueOf(isSigned));
        Log.i(TAG, "updateSignatureElementOffline: req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateElement(SvgTag element, String svgTag, List<String> resourceNames, List<String> resourcePaths, final ApiCallbacks.Callback<SvgTag> callback) {
        // Same null rule as updateSignatureElement: a null element or svgTag logs and returns
        // without calling callback, while an empty svgTag is still sent.
        if (element == null || svgTag == null) {
            Log.w(TAG, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }
        Request req = new Request("UPDATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("svg_tag", svgTag);
        // resource_names is passed as given, null included, and resource_paths below follows the
        // createElement path rule.
        req.addParam("resource_names", resourceNames);
        List<String> resourceFilePaths = new ArrayList<>();
        if (resourcePaths != null) {
            for (String resourcePath : resourcePaths) {
                if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) resourcePath)) {
                    resourceFilePaths.add(FileHelper.toFile(resourcePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
                }
            }
        }
        req.addParam("resource_paths", resourceFilePaths);
        Log.i(TAG, "updateElement(), req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
                // Like createElement, success returns the cached SvgTag for item_id when one
                // exists, and otherwise a new SvgTag that is not cached.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    SvgTag updatedElement = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        String elemId = data.getString("item_id");
                        updatedElement = PageServiceImpl.this.elementsById.get(elemId);
                        if (updatedElement == null) {
                            updatedElement = new SvgTag();
                            updatedElement.setId(elemId);
                            updatedElement.setObjectId(PageServiceImpl.this.mPage.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(updatedElement);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateSigneeInitials(Signee signee, String initialsText, boolean isClearSignature, final ApiCallbacks.Callback<Void> callback) {
        // A null signee returns quietly without calling callback, while a missing page reports
        // onError with code 404 and an empty message.
        if (signee == null) {
            return;
        }
        if (this.mPage == null) {
            Log.w(TAG, "updateSigneeInitials: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }
        Request req = new Request("BOARD_REQUEST_SIGNEE_UPDATE");
        req.setRequestId(UUID.randomUUID().toString());
        // The signee's id is the item id. initials_text is sent as given, null included, together
        // with is_clear_signature.
        req.setItemId(signee.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("initials_text", initialsText);
        req.addParam("is_clear_signature", Boolean.valueOf(isClearSignature));
        Log.i(TAG, "updateSigneeInitials: req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void updateSigneeSignature(Signee signee, String resourcePath, String resourceName, final ApiCallbacks.Callback<Void> callback) {
        if (signee == null) {
            return;
        }
        if (this.mPage == null) {
            Log.w(TAG, "updateSigneeSignature: <mPage> cannot be null!");
            callback.onError(404, "");
            return;
        }
        Request req = new Request("BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        // resource_path and resource_name are sent exactly as given, without the FileHelper.toFile
        // conversion that element resources get.
        req.setItemId(signee.getId());
        req.setObjectId(this.mPage.getObjectId());
        req.addParam("resource_path", resourcePath);
        req.addParam("resource_name", resourceName);
        Log.i(TAG, "updateSigneeSignature: req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override // com.belrazo.binder.model.service.ElementSubscriber
    public void submitSigneeViewTime(Signee signee, final ApiCallbacks.Callback<Void> callback) {
        // A null signee returns without calling callback.
        if (signee == null) {
            return;
        }
        Request req = new Request("SUBMIT_SIGNEE_VIEW_TIME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(signee.getId());
        // mPage is read with no null check here, so attach must have run before this method is
        // called.
        req.setObjectId(this.mPage.getObjectId());
        Log.i(TAG, "submitSigneeViewTime: req={}", req);
        this.isdkClient.sendRequest(req, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse response, String requestId) {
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
}
