package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.factory.TodoFactory;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.JsonResponse.ResponseStatus;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TodoManager implements ApiRequest {

    private static final String TAG = "r";

    /**
     * Null until bind; every request method dereferences it.
     */
    private Binder binder;

    /**
     * Id of the live subscription; null or empty means none is active.
     */
    private String requestId;
    private TodoListListener listener;

    private com.belrazo.isdk.SdkApi client;
    /**
     * Entries are added when a list is read or an ADD arrives and removed only on DELETE; neither
     * close nor bind clears them.
     */
    private Map<String, AbsTodo> todoCache = new HashMap<>();

    public TodoManager() {
        client = BinderSdk.getSdk();
    }

    @Override
    public void bind(Binder binder, TodoListListener listener) {
        // bind does not cancel an earlier subscription, which stays live under requestId until
        // subscribeTodos or close runs.
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void close() {
        // The subscription is cancelled before the listener is dropped.
        unsubscribeTodos();
        listener = null;
    }

    @Override
    public void subscribeTodos(final ApiCallbacks.Callback<List<AbsTodo>> callback) {
        // Cancelling first keeps at most one subscription per manager.
        unsubscribeTodos();

        Request req = new Request("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The listener is registered under requestId before a request carrying that same id is
        // sent. The full list goes to handleTodoList and the callback; item operations go to
        // handleTodoUpdate and the bound listener.
        client.sendRequestWithCallback(requestId, new com.belrazo.isdk.SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                handleTodoUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String data) {
                handleTodoList(response, callback);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        // Apart from this flag and the stored requestId, the request matches the one in
        // retrieveAllTodos.
        req.setSubscribe(true);
        req.addParam("property", "todos");

        Log.i(TAG, "subscribe(), req={}", req);
        // No listener is passed here, because replies are handled by the one registered above.
        client.sendRequest(req, null);
    }

    @Override
    public void retrieveAllTodos(final ApiCallbacks.Callback<List<AbsTodo>> callback) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addParam("property", "todos");

        Log.i(TAG, "retrieveAllTodoList(), req={}", req);
        client.sendRequest(req, new com.belrazo.isdk.SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                handleTodoList(response, callback);
            }
        });
    }

    @Override
    @Deprecated
    public void createTodo(final String title, String note, List<String> mentionedUserIds,
                            final ApiCallbacks.Callback<BinderTodo> callback) {
        // A null or empty title throws at once, before any request is made. note and
        // mentionedUserIds are optional and left out when empty.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        Request req = new Request("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addParam("name", title);

        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) note)) {
            req.addParam("note", note);
        }

        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addParam("mentioned_user_ids", mentionedUserIds);
        }

        Log.i(TAG, "createTodo(), req={}", req);
        client.sendRequest(req, new com.belrazo.isdk.SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    BinderTodo todo = null;

                    ResponseData respData = response.getData();
                    if (respData != null) {
                        String id = respData.getString("todo_id");
                        todo = new BinderTodo();
                        todo.setId(id);
                        todo.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(AbsTodo todo, AbsTodo beforeTodo, final ApiCallbacks.Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
            return;
        }

        Request req = new Request("BOARD_REORDER_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addParam("src_todo", todo.getId());
        if (beforeTodo != null) {
            req.addParam("before_todo", beforeTodo.getId());
        }

        Log.i(TAG, "moveTodo(), req={}", req);
        client.sendRequest(req, new com.belrazo.isdk.SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    private void handleTodoList(JsonResponse response, ApiCallbacks.Callback<List<AbsTodo>> callback) {
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<AbsTodo> todos = new ArrayList<>();
            String[] todoArray = response.getStringArray("data");
            if (todoArray != null) {
                for (String todoId : todoArray) {
                    AbsTodo todo = todoCache.get(todoId);
                    if (todo == null) {
                        String type = client.getPropertyStringValue(binder.getObjectId(), todoId,
                                "todo_type");
                        todo = TodoFactory.create(type);
                        todo.setId(todoId);
                        todo.setObjectId(binder.getObjectId());

                        todoCache.put(todoId, todo);
                    }

                    todos.add(todo);
                }
            }

            if (callback != null) {
                callback.onCompleted(todos);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * The change lists are created only when first needed. ADD reuses or creates and caches an
     * instance. UPDATE reports only ids already cached. DELETE removes an id and reports it only
     * if it was cached. Other operations are ignored. For example, ADD x (new), UPDATE y (not
     * cached) and DELETE z (cached) give onAdded([x]) and onRemoved([z]) with no onUpdated. A
     * failure response is ignored with no listener call.
     */
    private void handleTodoUpdate(JsonResponse response) {
        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<AbsTodo> added = null;
            List<AbsTodo> updated = null;
            List<AbsTodo> removed = null;

            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> todoArray = respData.getList("todos");
                if (todoArray != null) {
                    for (ResponseData todoObj : todoArray) {
                        String id = todoObj.getString("id");
                        String type = client.getPropertyStringValue(binder.getObjectId(), id,
                                "todo_type");
                        String op = todoObj.getString("operation");
                        if ("ADD".equals(op)) {
                            AbsTodo todo = todoCache.get(id);
                            if (todo == null) {
                                todo = TodoFactory.create(type);
                                todo.setId(id);
                                todo.setObjectId(binder.getObjectId());

                                todoCache.put(id, todo);
                            }

                            if (added == null) {
                                added = new ArrayList<>();
                            }
                            added.add(todo);
                        } else if ("UPDATE".equals(op)) {
                            AbsTodo todo = todoCache.get(id);
                            if (todo != null) {
                                if (updated == null) {
                                    updated = new ArrayList<>();
                                }
                                updated.add(todo);
                            }
                        } else if ("DELETE".equals(op)) {
                            AbsTodo todo = todoCache.remove(id);
                            if (todo != null) {
                                if (removed == null) {
                                    removed = new ArrayList<>();
                                }
                                removed.add(todo);
                            }
                        }
                    }
                }
            }

            // Batches are delivered in the order added, updated, removed, each only when it is
            // non-empty.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onAdded(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    listener.onUpdated(updated);
                }
                if (removed != null && !removed.isEmpty()) {
                    listener.onRemoved(removed);
                }
            }
        }
    }

    /**
     * Does nothing when no subscription is active. Clearing the id makes repeated calls harmless.
     */
    private void unsubscribeTodos() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) requestId)) {
            client.cancelRequest(requestId);
            requestId = null;
        }
    }
}
