package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.JsonResponse.ResponseStatus;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Todo handling API service implementation.
 */
public class TodoModel implements BinderApi {
    /**
     * Tag passed to every Log call in this class.
     */
    private static final String logTag = "be";

    /**
     * Taken from BinderSdk once, when the object is built; every request and cancel in this class
     * goes through it.
     */
    private SdkApi client = BinderSdk.getSdk();
    private BinderTodo board;
    private Map<String, FeedItem> comments = new HashMap<String, FeedItem>();
    /**
     * Activities by id, filled by the list response and by ADD notices and shrunk by DELETE
     * notices, so one id maps to one Feed instance for callbacks and listeners alike.
     */
    private Map<String, Feed> activities = new HashMap<String, Feed>();
    /**
     * References by id, kept under the same rules as the activities cache, so a reference object
     * stays the same across the list response and later notices.
     */
    private Map<String, TaskReference> references = new HashMap<String, TaskReference>();
    private BinderApi.BinderListener listener;

    private String boardSubscriptionId;
    /**
     * Request ids of the open subscriptions. Each is the key under which a response listener is
     * registered with the client; null means none is open, and the unsubscribe helpers cancel by
     * this id and then null it.
     */
    private String activitiesSubscriptionId;
    private String referencesSubscriptionId;
    private String todoSubscriptionId;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachListener(BinderTodo board, BinderApi.BinderListener listener) {
        // Both values are stored even when null; only the subscription below needs both to be
        // present.
        this.board = board;
        this.listener = listener;

        // board (todo) update
        if (this.board != null && this.listener != null) {
            subscribe();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateItem(UserBoard destBoard, final Callback<Void> callback) {
        // With no destination the call logs and returns without sending anything or invoking the
        // callback.
        if (destBoard == null) {
            Log.w(logTag, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        Request req = new Request("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getObjectId());
        req.addDataItem("todo_id", board.getId());
        req.addDataItem("to_board_id", destBoard.getBoardId());
        Log.d(logTag, "copyTodo(), req={}", req);

        // SUCCESS completes the callback with null; any other status passes the server's error
        // code and description. Here and in the other requests a null callback is allowed and
        // simply skipped.
        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAll(final Callback<Void> callback) {
        Request req = new Request("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(board.getObjectId());
        req.addDataItem("todo_id", board.getId());
        Log.d(logTag, "deleteTodo(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void listItems(final Callback<List<Feed>> callback) {
        unsubscribeActivities();

        Request req = new Request("RETRIEVE_LIST");
        // A fresh id for each call; it serves both as the subscription key and as the request id
        // set below.
        activitiesSubscriptionId = UUID.randomUUID().toString();

        // Initial values and incremental updates
        client.sendRequestWithCallback(activitiesSubscriptionId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse resp, String content) {
                handleActivitiesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String content) {
                handleActivitiesUpdate(resp);
            }
        });

        req.setRequestId(activitiesSubscriptionId);
        req.setObjectId(board.getObjectId());
        req.setItemId(board.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_activities");
        Log.d(logTag, "subscribeActivities(), req={}", req);

        // Sent without a per-request callback; responses reach the listener registered above
        // through the shared id.
        client.sendRequest(req);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void listMembers(final Callback<List<TaskReference>> callback) {
        // Cancels any earlier references subscription first, for the same reason as in listItems:
        // one registered listener per property.
        unsubscribeReferences();

        Request req = new Request("RETRIEVE_LIST");
        referencesSubscriptionId = UUID.randomUUID().toString();

        // Initial values and incremental updates
        client.sendRequestWithCallback(referencesSubscriptionId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse resp, String content) {
                handleReferencesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String content) {
                handleReferencesUpdate(resp);
            }
        });

        req.setRequestId(referencesSubscriptionId);
        req.setObjectId(board.getObjectId());
        req.setItemId(board.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_references");
        Log.d(logTag, "subscribeReferences(), req={}", req);

        client.sendRequest(req);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reorderItems(List<Entity> items, final Callback<Void> callback) {
        // A null or empty list logs a warning and returns without a request or a callback.
        if (null != items && !items.isEmpty()) {
            // Example: [file f1, page p1, file f2] gives files [f1, f2] and pages [p1], and the
            // request carries both keys.
            List<String> pages = new ArrayList<String>();
            List<String> files = new ArrayList<String>();
            // Only BinderFile and BinderPage entities are collected. Others are dropped silently, and if
            // all are dropped the request still goes out with neither files nor pages.
            for (Entity res : items) {
                if (BinderFile.class.isInstance(res)) {
                    files.add(res.getId());
                } else if (BinderPage.class.isInstance(res)) {
                    pages.add(res.getId());
                }
            }

            Request req = new Request("TODO_CREATE_REFERENCE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(board.getId());
            req.setObjectId(board.getObjectId());
            // Each key is added only when its list has entries, so a request built only from pages
            // carries no files key.
            if (!files.isEmpty()) {
                req.addDataItem("files", files);
            }
            if (!pages.isEmpty()) {
                req.addDataItem("pages", pages);
            }

            client.sendRequest(req, new SdkApi.CallbackListener() {

                @Override
                public void onResponse(JsonResponse resp, String content) {
                    if (resp.getStatus() == ResponseStatus.SUCCESS) {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "createReferences(), no pages or files!");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeMember(TaskReference tr, final Callback<Void> callback) {
        Request req = new Request("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("todo_references", new String[] { tr.getId() });
        Log.d(logTag, "deleteReference(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void renameItem(String name, final Callback<Void> callback) {
        // StringUtils.isEmpty is true for null and "", so both throw before any request is built;
        // a blank name such as " " passes.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("name", name);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTag(String note, final Callback<Void> callback) {
        // Sends note through UPDATE_TODO with no check on its value, unlike the name update above.
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("note", note);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeItem(long dueTime, final Callback<Void> callback) {
        // Sends dueTime as due_time through UPDATE_TODO; the value is passed through unchecked, so
        // zero or a negative number is sent as it is.
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("due_time", dueTime);
        Log.d(logTag, "setDueDate(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreItem(long reminder, final Callback<Void> callback) {
        Request req = new Request("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("reminder_time", reminder);
        Log.d(logTag, "setReminderMe(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveProfile(final Member assignee, final Callback<Void> callback) {
        Request req = new Request("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        // A null assignee sends ASSIGN_TODO with no assignee fields. A TeamMember assignee also
        // sends its team id.
        if (null != assignee) {
            // A plain Member sends only this id; the team id below is added only for TeamMember
            // instances.
            req.addDataItem("assignee_item_id", assignee.getId());
            if (assignee instanceof TeamMember) {
                req.addDataItem("team_id", ((TeamMember) assignee).getTeamId());
            }
        }
        Log.d(logTag, "assignTo(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createBinder(String text, List<String> mentionedAtUsers, String audioFilePath, long duration,
            final Callback<FeedItem> callback) {

        // The command follows the audio path. Example: path "" and text "hi" gives
        // CREATE_TODO_COMMENT with text; a non-empty path and null text gives UPLOAD_TODO_COMMENT
        // with path and duration only.
        Request req = new Request(StringUtils.isEmpty(audioFilePath) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        if (StringUtils.isNotEmpty(audioFilePath)) {
            // The path is resolved against the SDK data folder and sent as an absolute path;
            // duration accompanies it only for uploads.
            req.addDataItem("path",
                    FileHelper.toFile(audioFilePath, BinderSdk.getSdk().getDataFolder()).getAbsolutePath());
            req.addDataItem("duration", duration);
        } else {
            // Text is required only when there is no audio; null or empty text then throws before
            // anything is sent.
            if (StringUtils.isEmpty(text)) {
                throw new IllegalArgumentException("createComment(), <text> must not be empty!");
            }
        }
        // With audio, text is optional and is added only when non-empty.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        // Mentions are added only when the list is non-null and non-empty.
        if (null != mentionedAtUsers && !mentionedAtUsers.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedAtUsers);
        }
        Log.d(logTag, "createComment(), req={}", req);

        // Sent with sendRequestSync, as is the comment update below, while the other requests here
        // use sendRequest.
        client.sendRequestSync(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    FeedItem comment = null;
                    ResponseData data = resp.getData();
                    if (null != data) {
                        String commentId = data.getString("item_id");
                        comment = new FeedItem();
                        comment.setId(commentId);
                        comment.setObjectId(board.getObjectId());
                    }
                    if (null != callback) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shareBinder(FeedItem comment, String text, List<String> mentionedAtUsers, final Callback<Void> callback) {
        // A null comment or empty text logs and returns with no request and no callback.
        if (null == comment) {
            Log.w(logTag, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(logTag, "<text> cannot be empty!");
            return;
        }

        Request req = new Request("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("text", text);
        if (null != mentionedAtUsers && !mentionedAtUsers.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedAtUsers);
        }
        // is_modified is sent as true on every comment update, whatever the text.
        req.addDataItem("is_modified", true);
        Log.d(logTag, "updateComment(), req={}", req);

        client.sendRequestSync(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteBinder(FeedItem comment, final Callback<Void> callback) {
        // A null comment logs and returns with no request and no callback.
        if (null == comment) {
            Log.w(logTag, "<comment> cannot be null!");
            return;
        }

        Request req = new Request("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.addDataItem("comment_id", comment.getId());
        Log.d(logTag, "deleteComment(), req={}", req);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean favorite, final Callback<Void> callback) {
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        // Sends the boolean as is_favorite through UPDATE_TODO; false is sent as well as true.
        req.addDataItem("is_favorite", favorite);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFlag(boolean complete, final Callback<Void> callback) {
        Request req = new Request("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        // Sends the boolean as is_complete through UPDATE_TODO; false is sent as well as true.
        req.addDataItem("is_complete", complete);

        client.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse resp, String content) {
                if (resp.getStatus() == ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        unsubscribeBoard();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribe();
    }

    private void handleActivitiesResponse(JsonResponse resp, final Callback<List<Feed>> callback) {
        // A null response logs and returns without calling the callback.
        if (resp == null) {
            Log.w(logTag, "handleActivitiesResponse(), no response content!");
            return;
        }
        // Handle the list response
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            List<Feed> list = new ArrayList<Feed>();
            ResponseData data = resp.getData();
            if (null != data) {
                List<ResponseData> items = data.getList("todo_activities");
                if (null != items) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        // Cached instances are reused, so this Feed is the same object later
                        // reported by notices for that id. Example: ids [a, b] create and cache
                        // two Feeds, and a later ADD a reports that same Feed. A duplicate id in
                        // one list appears twice as one instance.
                        Feed activity = activities.get(id);
                        if (null == activity) {
                            activity = new Feed();
                            activity.setId(id);
                            activity.setObjectId(board.getObjectId());
                            activities.put(id, activity);
                        }
                        list.add(activity);
                    }
                }
            }
            if (null != callback) {
                callback.onCompleted(list);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    private void handleActivitiesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleActivitiesUpdate(), no response content!");
            return;
        }
        // Handle incremental update notifications
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            final List<Feed> added = new ArrayList<Feed>();
            final List<Feed> updated = new ArrayList<Feed>();
            final List<Feed> removed = new ArrayList<Feed>();
            ResponseData data = resp.getData();
            if (null != data) {
                List<ResponseData> items = data.getList("todo_activities");
                if (null != items) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String op = item.getString("operation");
                        // ADD caches a new Feed or reuses the cached one; UPDATE reports only ids
                        // already cached; DELETE drops the id from the cache and reports it only
                        // if it was there. Other operation values are skipped.
                        if ("ADD".equals(op)) {
                            Feed activity = activities.get(id);
                            if (null == activity) {
                                activity = new Feed();
                                activity.setId(id);
                                activity.setObjectId(board.getObjectId());
                                activities.put(id, activity);
                            }
                            added.add(activity);

                        } else if ("UPDATE".equals(op)) {
                            Feed activity = activities.get(id);
                            if (null != activity) {
                                updated.add(activity);
                            }

                        } else if ("DELETE".equals(op)) {
                            Feed activity = activities.remove(id);
                            if (null != activity) {
                                removed.add(activity);
                            }
                        }
                    }
                }
            }
            // Changes are reported by category, added then updated then removed, each only when
            // non-empty, so the order across categories within one batch is lost. Example: [ADD x,
            // DELETE x] calls onItemsAdded([x]) then onItemsRemoved([x]), and x is no longer
            // cached.
            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onItemsAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onItemsUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    listener.onItemsRemoved(removed);
                }
            }
        }
    }

    private void handleReferencesResponse(JsonResponse resp, final Callback<List<TaskReference>> callback) {
        // A null response logs and returns without calling the callback.
        if (resp == null) {
            Log.w(logTag, "handleReferencesResponse(), no response content!");
            return;
        }
        // Handle the list response
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            List<TaskReference> list = new ArrayList<TaskReference>();
            ResponseData data = resp.getData();
            if (null != data) {
                List<ResponseData> items = data.getList("todo_references");
                if (null != items) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        TaskReference ref = references.get(id);
                        if (null == ref) {
                            ref = new TaskReference();
                            ref.setId(id);
                            ref.setObjectId(board.getObjectId());
                            references.put(id, ref);
                        }
                        // Only references whose fetchReferences result is non-null and non-empty
                        // reach the callback, but each id is cached either way, so later notices
                        // still find it.
                        List<Entity> entities = ref.fetchReferences();
                        if (null != entities && !entities.isEmpty()) {
                            list.add(ref);
                        }
                    }
                }
            }
            if (null != callback) {
                callback.onCompleted(list);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies the same ADD, UPDATE and DELETE rules as handleActivitiesUpdate to the references
     * cache and calls the onMembers methods; the fetchReferences filter of the list response is
     * not applied to these notices.
     */
    private void handleReferencesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleReferencesUpdate(), no response content!");
            return;
        }
        // Handle incremental update notifications
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            final List<TaskReference> added = new ArrayList<TaskReference>();
            final List<TaskReference> updated = new ArrayList<TaskReference>();
            final List<TaskReference> removed = new ArrayList<TaskReference>();
            ResponseData data = resp.getData();
            if (null != data) {
                List<ResponseData> items = data.getList("todo_references");
                if (null != items) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String op = item.getString("operation");
                        if ("ADD".equals(op)) {
                            TaskReference ref = references.get(id);
                            if (null == ref) {
                                ref = new TaskReference();
                                ref.setId(id);
                                ref.setObjectId(board.getObjectId());
                                references.put(id, ref);
                            }
                            added.add(ref);

                        } else if ("UPDATE".equals(op)) {
                            TaskReference ref = references.get(id);
                            if (null != ref) {
                                updated.add(ref);
                            }

                        } else if ("DELETE".equals(op)) {
                            TaskReference ref = references.remove(id);
                            if (null != ref) {
                                removed.add(ref);
                            }
                        }
                    }
                }
            }
            // Listener calls follow the same order as for activities: added, then updated, then
            // removed, each only when non-empty.
            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onMembersAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onMembersUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    listener.onMembersRemoved(removed);
                }
            }
        }
    }

    private void subscribe() {
        Request req = new Request("SUBSCRIBE_BOARD_TODO");
        // The id and its listener are created only once; while the id is set, a repeat call
        // resends SUBSCRIBE_BOARD_TODO under the same id without registering another listener.
        if (StringUtils.isEmpty(todoSubscriptionId)) {
            todoSubscriptionId = UUID.randomUUID().toString();
            client.sendRequestWithCallback(todoSubscriptionId, new SdkApi.DetailedResponseListener() {

                // Incremental updates
                @Override
                public void onResponse(JsonResponse resp, String content) {
                    handleTodoUpdate(resp);
                }

                // Detailed responses are ignored; only plain responses are passed to
                // handleTodoUpdate.
                @Override
                public void onDetailedResponse(JsonResponse resp, String content) {
                }
            });
        }
        req.setRequestId(todoSubscriptionId);
        req.setItemId(board.getId());
        req.setObjectId(board.getObjectId());
        req.setSubscribe(true);
        Log.d(logTag, "subscribe(), req={}", req);

        client.sendRequest(req);
    }

    private void unsubscribe() {
        if (!StringUtils.isEmpty(todoSubscriptionId)) {
            Request req = new Request("UNSUBSCRIBE_BOARD_TODO");
            // The unsubscribe request has its own id and no callback; the registered listener is
            // then cancelled and its id cleared, so the next subscribe registers a new one.
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(board.getId());
            req.setObjectId(board.getObjectId());
            Log.d(logTag, "unsubscribe(), req={}", req);

            client.sendRequest(req, null);
            client.cancelRequest(todoSubscriptionId);
            todoSubscriptionId = null;
        }
    }

    private void handleTodoUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleTodoUpdate(), no response content!");
            return;
        }
        if (resp.getStatus() == ResponseStatus.SUCCESS) {
            // Todo events
            ResponseData data = resp.getData();
            if (null != data) {
                List<ResponseData> values = data.getList("event");
                if (null != values) {
                    for (ResponseData value : values) {
                        String event = value.getString("name");
                        if ("TODO_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onReset();
                            }
                        } else if ("TODO_DELETED".equals(event)) {
                            if (listener != null) {
                                listener.onLoading();
                            }
                        } else if ("TODO_REMINDER_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    }
                }
            }
        }
    }

    private void unsubscribeBoard() {
        // Cancels the listener registered under the id and clears the id; with no id it does
        // nothing.
        if (!StringUtils.isEmpty(boardSubscriptionId)) {
            client.cancelRequest(boardSubscriptionId);
            boardSubscriptionId = null;
        }
    }

    private void unsubscribeActivities() {
        // Cancels the activities listener and clears the id, so listItems can register a new one;
        // with no id it does nothing.
        if (!StringUtils.isEmpty(activitiesSubscriptionId)) {
            client.cancelRequest(activitiesSubscriptionId);
            activitiesSubscriptionId = null;
        }
    }

    private void unsubscribeReferences() {
        // Cancels the references listener and clears the id, so listMembers can register a new
        // one; with no id it does nothing.
        if (!StringUtils.isEmpty(referencesSubscriptionId)) {
            client.cancelRequest(referencesSubscriptionId);
            referencesSubscriptionId = null;
        }
    }
}
