/*
 * Keeps client-side copies of one binder's feeds in step with the server, and sends the requests
 * that create, edit, favorite, delete and copy them. initialize must run first, because almost
 * every request reads the stored binder's object id. Two subscriptions run under random request
 * ids. Board feeds go through handleFeedIds for the first snapshot and through
 * handleRetrieveFeedsUpdated for later ADD, UPDATE and DELETE pushes. The delegate_feeds list goes
 * through handleDelegateFeeds and handleDelegateFeedsUpdated in the same way. Each side keeps one
 * Feed instance per id in its own map, so listeners and callbacks hold the same objects that later
 * pushes change.
 */
package com.belrazo.binder.model.service;

import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Subscribes to the feeds of a binder and sends comment, todo and feed requests for it.
 */
public class FeedService implements CommentInteractor {
    private static final String TAG = "g";
    /**
     * Set only by initialize. Until then it is null, and any method that reads its object id
     * throws NullPointerException.
     */
    private Binder board;
    /**
     * Taken from BinderSdk once, when the service is constructed. Every request and cancellation
     * in this class goes through this client.
     */
    private final SdkApi client = BinderSdk.getSdk();
    /**
     * Cache for the delegate_feeds subscription. It is kept apart from feedsById, so invite
     * entries are never mixed into board feed lists and a DELETE in one list cannot remove an
     * entry from the other.
     */
    private Map<String, Feed> delegateFeedsById = new HashMap();
    /**
     * Request id of the live board-feed subscription, or null when there is none. The same id keys
     * the response listener and is later passed to cancelRequest.
     */
    private String feedsSubscriptionId;
    /**
     * One Feed per id, shared by the snapshot handler, pagination, push updates,
     * createVoiceMessageFeed and deleteFeed. Reusing an entry keeps every holder of that instance
     * looking at the same object.
     */
    private Map<String, Feed> feedsById = new HashMap();
    /**
     * May be null. Every place that notifies it checks first, so pushes are still applied to the
     * caches when no listener is set.
     */
    private FeedListener feedListener;
    /**
     * Request id of the delegate_feeds subscription. It follows the same set-then-clear life cycle
     * as feedsSubscriptionId.
     */
    private String pendingInvitesSubscriptionId;

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void initialize(Binder binder, FeedListener listener) {
        this.board = binder;
        this.feedListener = listener;
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void subscribeAllFeeds(final Callback<Collection<Feed>> callback) {
        // Cancels any earlier subscription first. Calling this twice therefore leaves one listener
        // feeding feedsById instead of two.
        unsubscribeFeeds();
        this.feedsSubscriptionId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request goes out, so replies for
        // that id have a handler. Detailed responses go to the snapshot handler, which answers the
        // callback. Plain responses go to the push handler, which notifies feedListener.
        this.client.sendRequestWithCallback(this.feedsSubscriptionId, new SdkApi.DetailedResponseListener() {
            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onDetailedResponse(JsonResponse jsonResponse, String requestId) {
                FeedService.this.handleFeedIds(jsonResponse, callback);
            }

            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                FeedService.this.handleRetrieveFeedsUpdated(jsonResponse);
            }
        });
        Request request = new Request("RETRIEVE_BOARD_FEEDS_V1");
        request.setRequestId(this.feedsSubscriptionId);
        // Marks the request as a subscription. It stays active until unsubscribeFeeds cancels this
        // same id.
        request.setSubscribe(true);
        request.setObjectId(this.board.getObjectId());
        Log.d(TAG, "subscribeAllFeeds(), request={}", request);
        this.client.sendRequest(request);
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void getFeedsByPagination(Long startFeed, Integer prevCount, Integer nextCount, final Callback<Collection<Feed>> callback) {
        Request request = new Request("GET_FEEDS_BY_PAGINATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        if (startFeed != null) {
            request.addDataItem("start_feed", startFeed);
        }
        if (prevCount != null) {
            request.addDataItem("prev_count", prevCount);
        }
        if (nextCount != null) {
            request.addDataItem("next_count", nextCount);
        }
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    callback.onCompleted(FeedService.this.parseFeeds(jsonResponse, FeedService.this.board.getObjectId()));
                } else {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Same pattern as subscribeAllFeeds, under a separate id and into delegateFeedsById.
     */
    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void subscribePendingInvites(final Callback<Collection<Feed>> callback) {
        unsubscribePendingInvites();
        this.pendingInvitesSubscriptionId = UUID.randomUUID().toString();
        this.client.sendRequestWithCallback(this.pendingInvitesSubscriptionId, new SdkApi.DetailedResponseListener() {
            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onDetailedResponse(JsonResponse jsonResponse, String requestId) {
                FeedService.this.handleDelegateFeeds(jsonResponse, callback);
            }

            @Override // com.belrazo.isdk.SdkApi.DetailedResponseListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                FeedService.this.handleDelegateFeedsUpdated(jsonResponse);
            }
        });
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(this.pendingInvitesSubscriptionId);
        request.setSubscribe(true);
        request.setObjectId(this.board.getObjectId());
        // Selects the delegate_feeds list. Both delegate handlers read their entries back under
        // this same key.
        request.addDataItem("property", "delegate_feeds");
        Log.d(TAG, "subscribePendingInvites(), request={}", request);
        this.client.sendRequest(request);
    }

    /**
     * Builds a local feed for a voice message before anything is sent. It is cached under the
     * upload ticket's feed id, and that same id must then reach sendVoiceMessage as upload_id so
     * the server's ADD lands on this instance.
     */
    @Override // com.belrazo.binder.model.service.CommentInteractor
    public Feed createVoiceMessageFeed(String filePath) {
        // One timestamp is used for the created and updated times of both the feed and its item,
        // so all four values match.
        long currentTimeMillis = System.currentTimeMillis();
        BinderFileCreator binderFileCreator = new BinderFileCreator();
        binderFileCreator.setBinder(this.board);
        BinderFileCreator.UploadTicket uploadTicket = new BinderFileCreator.UploadTicket();
        // Fills the ticket's uploadId and uploadFileId. The feed takes the first as its id and its
        // comment item takes the second.
        binderFileCreator.generateUploadFeed(uploadTicket);
        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}", filePath, uploadTicket.uploadId, uploadTicket.uploadFileId);
        // The feed and its item are both built with the true argument. deleteFeed removes a feed
        // locally when isOffline reports true, and the ADD push calls setOffline(false) on both
        // objects.
        Feed feed = new Feed(true);
        feed.setId(uploadTicket.uploadId);
        feed.setObjectId(this.board.getObjectId());
        // Type 102 is the value that deleteFeed handles through the board comment, which is
        // attached below.
        feed.setType(102);
        feed.setActor(this.board.getSelfMember());
        feed.setCreatedTime(currentTimeMillis);
        feed.setUpdatedTime(currentTimeMillis);
        FeedItem feedItem = new FeedItem(true);
        feedItem.setHasMedia(true);
        feedItem.setId(uploadTicket.uploadFileId);
        feedItem.setObjectId(this.board.getObjectId());
        feedItem.setCreatedTime(currentTimeMillis);
        feedItem.setUpdatedTime(currentTimeMillis);
        // The local path is only stored on the item. Nothing here uploads it; sendVoiceMessage
        // sends the path to the server as its own request field.
        feedItem.setMediaPath(filePath);
        feed.setBoardComment(feedItem);
        // Caching the feed here is what lets the later ADD push for the same id find and reuse
        // this instance.
        this.feedsById.put(feed.getId(), feed);
        return feed;
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void sendVoiceMessage(Feed feed, String filePath, long duration, String text, Callback<Void> callback) {
        // Passes a null originalEntity, so no original_* key is added to the request.
        sendVoiceMessage(feed, filePath, duration, text, null, callback);
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void sendVoiceMessage(Feed feed, String filePath, long duration, String text, Entity originalEntity, final Callback<Void> callback) {
        // A null or empty path throws before any request is built. Duration and text are not
        // checked.
        if (StringUtils.isEmpty((CharSequence) filePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }
        Request request = new Request("UPLOAD_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        // Text is optional. Unlike sendTextMessage, it is sent as given, without trimming.
        if (!StringUtils.isEmpty((CharSequence) text)) {
            request.addDataItem("text", text);
        }
        request.addDataItem("path", filePath);
        request.addDataItem("duration", Long.valueOf(duration));
        // Reads the id from the feed, so feed must not be null. This id links the server's reply
        // back to the cached local feed.
        request.addDataItem("upload_id", feed.getId());
        // At most one original_* key is added: the first type that matches wins. A null entity or
        // any other Entity type adds nothing. If one of these types extends another, the earlier
        // test takes precedence.
        if (originalEntity instanceof FeedItem) {
            request.addDataItem("original_comment", originalEntity.getId());
        } else if (originalEntity instanceof SignatureFile) {
            request.addDataItem("original_signature", originalEntity.getId());
        } else if (originalEntity instanceof BinderFile) {
            request.addDataItem("original_file", originalEntity.getId());
        } else if (originalEntity instanceof UserBoard) {
            // For a UserBoard the key carries getBoardId rather than getId, unlike the other four
            // branches.
            request.addDataItem("original_session", ((UserBoard) originalEntity).getBoardId());
        } else if (originalEntity instanceof Workflow) {
            request.addDataItem("original_transaction", originalEntity.getId());
        }
        Log.d(TAG, "sendVoiceMessage(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds, Callback<Void> callback) {
        // Passes a null originalEntity, so no original_* key is sent.
        sendTextMessage(text, richText, mentionedUserIds, null, callback);
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds, Entity originalEntity, final Callback<Void> callback) {
        // Only both-empty throws. A whitespace-only value passes this check and is then sent
        // trimmed: for example, text "  " becomes "".
        if (StringUtils.isEmpty((CharSequence) text) && StringUtils.isEmpty((CharSequence) richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        Request request = new Request("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        // Requests for a board the client reports as local are flagged local. updateTextMessage
        // and createInstantComment do the same.
        if (this.client.isLocalBoard(this.board.getObjectId())) {
            request.setLocal(true);
        }
        if (StringUtils.isNotEmpty((CharSequence) text)) {
            // Both text and rich_text are sent when both are given, each trimmed; for example, "
            // hi " becomes "hi".
            request.addDataItem("text", text.trim());
        }
        if (StringUtils.isNotEmpty((CharSequence) richText)) {
            request.addDataItem("rich_text", richText.trim());
        }
        // A null or empty mention list leaves the key out entirely rather than sending an empty
        // list.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        if (originalEntity instanceof FeedItem) {
            request.addDataItem("original_comment", originalEntity.getId());
        } else if (originalEntity instanceof SignatureFile) {
            request.addDataItem("original_signature", originalEntity.getId());
        } else if (originalEntity instanceof BinderFile) {
            request.addDataItem("original_file", originalEntity.getId());
        } else if (originalEntity instanceof UserBoard) {
            request.addDataItem("original_session", ((UserBoard) originalEntity).getBoardId());
        } else if (originalEntity instanceof Workflow) {
            request.addDataItem("original_transaction", originalEntity.getId());
        }
        Log.d(TAG, "sendTextMessage(), req={}", request);
        // Sent with sendRequestSync, like the other text methods, while most other requests use
        // sendRequest. The result still arrives through the listener.
        this.client.sendRequestSync(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Same text rules as sendTextMessage. comment_id is left out when the feed has no board
     * comment, and is_modified is always sent as true.
     */
    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void updateTextMessage(Feed feed, String text, String richText, List<String> mentionedUserIds, final Callback<Void> callback) {
        if (StringUtils.isEmpty((CharSequence) text) && StringUtils.isEmpty((CharSequence) richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        Request request = new Request("UPDATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        if (this.client.isLocalBoard(this.board.getObjectId())) {
            request.setLocal(true);
        }
        // Reads from the feed, so feed must not be null. Without a board comment the request has
        // no comment_id at all.
        FeedItem boardComment = feed.getBoardComment();
        if (boardComment != null) {
            request.addDataItem("comment_id", boardComment.getId());
        }
        if (StringUtils.isNotEmpty((CharSequence) text)) {
            request.addDataItem("text", text.trim());
        }
        if (StringUtils.isNotEmpty((CharSequence) richText)) {
            request.addDataItem("rich_text", richText.trim());
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        request.addDataItem("is_modified", (Object) true);
        Log.d(TAG, "updateTextMessage(), req={}", request);
        this.client.sendRequestSync(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void createInstantComment(String text, String richText, final Callback<Void> callback) {
        if (StringUtils.isEmpty((CharSequence) text) && StringUtils.isEmpty((CharSequence) richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }
        Request request = new Request("CREATE_INSTANT_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("to_board_id", this.board.getObjectId());
        if (this.client.isLocalBoard(this.board.getObjectId())) {
            request.setLocal(true);
        }
        // Only one field is sent, and text wins: with text "a" and richText "<b>a</b>", only text
        // "a" is sent.
        if (StringUtils.isNotEmpty((CharSequence) text)) {
            request.addDataItem("text", text.trim());
        } else if (StringUtils.isNotEmpty((CharSequence) richText)) {
            request.addDataItem("rich_text", richText.trim());
        }
        this.client.sendRequestSync(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void setFavorite(Feed feed, boolean favorite, final Callback<Void> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }
        // The flag chooses between two request names; no other data is added.
        Request request = new Request(favorite ? "FEED_SET_FAVORITE" : "FEED_REMOVE_FAVORITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());
        Log.d(TAG, "setFavorite(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * A null feed only logs and returns; the callback is never called. Unlike setFavorite, which
     * throws for null.
     */
    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void setFeedStatus(Feed feed, int status, final Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }
        Request request = new Request("FEED_SET_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());
        // The status is passed through as an integer with no range check.
        request.addDataItem("status", Integer.valueOf(status));
        Log.d(TAG, "setFeedStatus(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void createTodo(String title, String note, List<String> mentionedUserIds, final Callback<BinderTodo> callback) {
        if (StringUtils.isEmpty((CharSequence) title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        Request request = new Request("CREATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        request.addDataItem("name", title);
        if (!StringUtils.isEmpty((CharSequence) note)) {
            request.addDataItem("note", note);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.d(TAG, "createTodo(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                BinderTodo todo = null;
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData responseData = jsonResponse.getData();
                    if (responseData != null) {
                        String todoId = responseData.getString("todo_id");
                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(FeedService.this.board.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void deleteFeed(Feed feed, boolean deleteResource, Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }
        if (feed.isOffline()) {
            Feed removedFeed = this.feedsById.remove(feed.getId());
            if (removedFeed != null && this.feedListener != null) {
                this.feedListener.onFeedsDeleted(Arrays.asList(removedFeed));
                return;
            }
        }
        // deleteResource skips the type switch. It deletes by feed id with BOARD_DELETE_RESOURCE
        // whatever the feed's type.
        if (deleteResource) {
            deleteFeedResource(feed, callback);
            return;
        }
        switch (feed.getType()) {
            case 102:
                FeedItem boardComment = feed.getBoardComment();
                if (boardComment != null) {
                    deleteComment(boardComment, callback);
                    break;
                }
                break;
            case 200:
            case 201:
            case 230:
            case 240:
            case 260:
            case 300:
                BinderFile document = feed.getFile();
                if (document != null) {
                    // A new file repository is built and initialized with this binder on each
                    // call, then asked to delete the one file.
                    BinderFileFolderInteractor fileInteractor = new FileRepositoryImpl();
                    fileInteractor.initialize(this.board, null, null);
                    fileInteractor.deleteFiles(Arrays.asList(document), callback);
                    break;
                }
                break;
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
            case 606:
            case 607:
            case 608:
            case 609:
            case 610:
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    BinderApi todoApi = new TodoModel();
                    todoApi.attachListener(todo, null);
                    todoApi.removeAll(callback);
                    break;
                }
                break;
        }
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void cancelUploadingFeed(Feed feed, Callback<Void> callback) {
        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }
        BinderFile document = feed.getFile();
        if (document != null) {
            BinderFileFolderInteractor fileInteractor = new FileRepositoryImpl();
            fileInteractor.initialize(this.board, null, null);
            fileInteractor.cancelUpload(document, callback);
        }
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void copyFeedResource(Feed feed, UserBoard userBoard, BinderFolder folder, final Callback<Void> callback) {
        // A null feed or null target binder logs and returns without calling the callback.
        if (feed == null || userBoard == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }
        Request request = new Request("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        request.addDataItem("to_board_id", userBoard.getBoardId());
        // The folder is optional. Without it the request has no to_folder_id key.
        if (folder != null) {
            request.addDataItem("to_folder_id", folder.getId());
        }
        Log.d(TAG, "copyFeedResource(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Cancels both the feeds subscription and the pending-invites subscription.
     */
    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void unsubscribe() {
        unsubscribeFeeds();
        unsubscribePendingInvites();
    }

    private void unsubscribeFeeds() {
        // The isNotEmpty check treats null as no subscription. Clearing the id makes a second call
        // a no-op, which lets subscribeAllFeeds call this unconditionally.
        if (StringUtils.isNotEmpty((CharSequence) this.feedsSubscriptionId)) {
            this.client.cancelRequest(this.feedsSubscriptionId);
            this.feedsSubscriptionId = null;
        }
    }

    private void unsubscribePendingInvites() {
        if (StringUtils.isNotEmpty((CharSequence) this.pendingInvitesSubscriptionId)) {
            this.client.cancelRequest(this.pendingInvitesSubscriptionId);
            this.pendingInvitesSubscriptionId = null;
        }
    }

    /**
     * Applies push updates to feedsById and then reports changes to feedListener. Responses that
     * are not SUCCESS, or that carry no data, are ignored without any notice.
     */
    private void handleRetrieveFeedsUpdated(JsonResponse jsonResponse) {
        Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", jsonResponse);
        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData responseData = jsonResponse.getData();
            if (responseData != null) {
                List<ResponseData> events = responseData.getList("event");
                if (events != null) {
                    for (ResponseData event : events) {
                        // A BOARD_TOO_MANY_FEEDS event returns immediately. No feed entry in the
                        // same response is applied, even if the listener is null.
                        if (TextUtils.equals(event.getString("name"), "BOARD_TOO_MANY_FEEDS")) {
                            if (this.feedListener != null) {
                                this.feedListener.onTooManyFeeds();
                            }
                            return;
                        }
                    }
                }
                List<ResponseData> feedDataList = responseData.getList("feeds");
                List<Feed> updatedFeeds = null;
                List<Feed> addedFeeds = null;
                List<Feed> deletedFeeds = null;
                if (feedDataList != null) {
                    for (ResponseData feedData : feedDataList) {
                        String feedId = feedData.getString("id");
                        ResponseData event = feedData.getObject("event");
                        // Entries whose operation is not ADD, UPDATE or DELETE are skipped.
                        String operation = feedData.getString("operation");
                        if ("ADD".equals(operation)) {
                            // A feed already in feedsById is reused rather than replaced, so
                            // holders of that instance see the change. This is how a local feed
                            // from createVoiceMessageFeed, cached under its upload ticket id, has
                            // its offline flags cleared once the server adds it.
                            Feed feed = this.feedsById.get(feedId);
                            if (feed == null) {
                                feed = Feed.create(feedId, this.board.getObjectId());
                                this.feedsById.put(feedId, feed);
                            } else {
                                FeedItem boardComment = feed.getBoardComment();
                                if (boardComment != null) {
                                    boardComment.setOffline(false);
                                }
                                feed.setOffline(false);
                            }
                            if (addedFeeds == null) {
                                addedFeeds = new ArrayList<>();
                            }
                            // Pending feeds are cached but left out of the created list. Because
                            // of this, the list can be allocated and still be empty, which the
                            // isEmpty check below catches.
                            if (!isPendingFeed(feed)) {
                                addedFeeds.add(feed);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            // An UPDATE for an id not in the map gets a fresh Feed. That feed is
                            // reported as updated but not stored.
                            Feed feed = this.feedsById.get(feedId);
                            if (feed == null) {
                                feed = Feed.create(feedId, this.board.getObjectId());
                            }
                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<>();
                            }
                            updatedFeeds.add(feed);
                            // Only FILE_UPLOAD events change progress. UPLOADING sets state 10 and
                            // narrows the double progress to float, so 0.5 becomes 0.5f. DONE sets
                            // 30 and ERROR sets 40. Any other status leaves the feed's state
                            // unchanged.
                            if (event != null && "FILE_UPLOAD".equals(event.getString("name"))) {
                                String uploadStatus = event.getString("upload_status");
                                if ("UPLOADING".equals(uploadStatus)) {
                                    float progress = (float) event.getDouble("progress");
                                    feed.setProgressState(10);
                                    feed.setProgress(progress);
                                } else if ("DONE".equals(uploadStatus)) {
                                    feed.setProgressState(30);
                                } else if ("ERROR".equals(uploadStatus)) {
                                    feed.setProgressState(40);
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE is reported only for feeds that were cached. Unknown ids
                            // are dropped silently.
                            Feed removedFeed = this.feedsById.remove(feedId);
                            if (removedFeed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(removedFeed);
                            }
                        }
                    }
                }
                // Notifications are grouped as updated, then created, then deleted, whatever their
                // order in the response. For example, a response with ADD a and then UPDATE b
                // calls onFeedsUpdated([b]) before onFeedsCreated([a]).
                if (this.feedListener != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        this.feedListener.onFeedsUpdated(updatedFeeds);
                    }
                    if (addedFeeds != null && !addedFeeds.isEmpty()) {
                        this.feedListener.onFeedsCreated(addedFeeds);
                    }
                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        this.feedListener.onFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * The first reply of the board subscription. Its data is a plain array of id strings, not feed
     * objects. Missing ids are cached as bare Feed instances holding only the id and the board id.
     */
    private void handleFeedIds(JsonResponse jsonResponse, Callback<Collection<Feed>> callback) {
        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();
            String[] feedIds = jsonResponse.getStringArray("data");
            if (feedIds != null) {
                for (String feedId : feedIds) {
                    Feed feed = this.feedsById.get(feedId);
                    if (feed == null) {
                        feed = new Feed();
                        feed.setId(feedId);
                        feed.setObjectId(this.board.getObjectId());
                        this.feedsById.put(feedId, feed);
                    }
                    // Pending feeds stay cached but are not handed to the caller. With a null id
                    // array, the callback completes with an empty list.
                    if (!isPendingFeed(feed)) {
                        feeds.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feeds);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Mirrors the board push handler on delegateFeedsById, with three differences: there is no
     * too-many-feeds check, no pending filter, and an UPDATE for an unknown id is ignored instead
     * of being reported.
     */
    private void handleDelegateFeedsUpdated(JsonResponse jsonResponse) {
        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData responseData = jsonResponse.getData();
            if (responseData != null) {
                List<ResponseData> feedDataList = responseData.getList("delegate_feeds");
                List<Feed> updatedFeeds = null;
                List<Feed> addedFeeds = null;
                List<Feed> deletedFeeds = null;
                if (feedDataList != null) {
                    for (ResponseData feedData : feedDataList) {
                        String feedId = feedData.getString("id");
                        String operation = feedData.getString("operation");
                        if ("ADD".equals(operation)) {
                            Feed feed = this.delegateFeedsById.get(feedId);
                            if (feed == null) {
                                feed = Feed.create(feedId, this.board.getObjectId());
                                this.delegateFeedsById.put(feedId, feed);
                            }
                            if (addedFeeds == null) {
                                addedFeeds = new ArrayList<>();
                            }
                            addedFeeds.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            Feed feed = this.delegateFeedsById.get(feedId);
                            if (feed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<>();
                                }
                                updatedFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Feed removedFeed = this.delegateFeedsById.remove(feedId);
                            if (removedFeed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(removedFeed);
                            }
                        }
                    }
                }
                if (this.feedListener != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        this.feedListener.onFeedsUpdated(updatedFeeds);
                    }
                    if (addedFeeds != null && !addedFeeds.isEmpty()) {
                        this.feedListener.onFeedsCreated(addedFeeds);
                    }
                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        this.feedListener.onFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * On SUCCESS with no data, this still calls onError with the response's error code and
     * description. handleFeedIds has no such branch.
     */
    private void handleDelegateFeeds(JsonResponse jsonResponse, Callback<Collection<Feed>> callback) {
        if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();
            ResponseData responseData = jsonResponse.getData();
            if (responseData != null) {
                List<ResponseData> feedDataList = responseData.getList("delegate_feeds");
                if (feedDataList != null) {
                    for (ResponseData feedData : feedDataList) {
                        String feedId = feedData.getString("id");
                        Feed feed = this.delegateFeedsById.get(feedId);
                        if (feed == null) {
                            feed = Feed.create(feedId, this.board.getObjectId());
                            this.delegateFeedsById.put(feedId, feed);
                        }
                        feeds.add(feed);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(feeds);
                    return;
                }
                return;
            }
            if (callback != null) {
                callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
        }
    }

    /**
     * Called only from deleteFeed when deleteResource is true. The feed is addressed by its id
     * inside this binder.
     */
    private void deleteFeedResource(Feed feed, final Callback<Void> callback) {
        Request request = new Request("BOARD_DELETE_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        request.addDataItem("feed_id", feed.getId());
        Log.d(TAG, "deleteFeedResource(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void deleteComment(FeedItem feedItem, final Callback<Void> callback) {
        Request request = new Request("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.board.getObjectId());
        request.addDataItem("comment_id", feedItem.getId());
        Log.d(TAG, "deleteComment(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override // com.belrazo.binder.model.service.CommentInteractor
    public void createWebappToken(Feed feed, final Callback<String> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }
        Request request = new Request("BOARD_CREATE_WEBAPP_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(feed.getObjectId());
        request.setItemId(feed.getId());
        Log.d(TAG, "createWebappToken(), req={}", request);
        this.client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override // com.belrazo.isdk.SdkApi.CallbackListener
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // The token is read from account_link_token in the response data and handed to
                    // the callback.
                    String token = jsonResponse.getData().getString("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(token);
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * Each list element is a JSON string; only its id is parsed. A malformed element is printed
     * and skipped, and the rest go on. For example, a valid entry with id "a" followed by "bad"
     * yields one feed. Missing data or a missing list returns an empty list.
     */
    private List<Feed> parseFeeds(JsonResponse jsonResponse, String boardId) {
        List<String> feedJsonList;
        List<Feed> emptyFeeds = new ArrayList<>(0);
        ResponseData responseData = jsonResponse.getData();
        if (responseData != null && (feedJsonList = responseData.getStringList("feeds")) != null) {
            List<Feed> feeds = new ArrayList<>(feedJsonList.size());
            for (String feedJson : feedJsonList) {
                try {
                    String string = new JSONObject(feedJson).getString("id");
                    Feed feed = this.feedsById.get(string);
                    if (feed == null) {
                        feed = new Feed();
                        feed.setId(string);
                        feed.setObjectId(this.board.getObjectId());
                        // New ids are cached here, so later pushes for a paginated feed update
                        // this same instance.
                        this.feedsById.put(string, feed);
                    }
                    if (!isPendingFeed(feed)) {
                        feeds.add(feed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return feeds;
        }
        return emptyFeeds;
    }

    /**
     * Feeds of type 810 are kept in feedsById but left out of every list this class hands to
     * callers from parseFeeds, handleFeedIds and the ADD branch.
     */
    private static boolean isPendingFeed(Feed feed) {
        return feed.getType() == 810;
    }
}
