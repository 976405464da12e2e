package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.JsonResponse.ResponseStatus;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContentSearcher implements ContentSearchApi {

    private static final String TAG = "p";

    /**
     * Taken once from BinderSdk.getSdk() in the constructor and shared by every search this
     * instance sends.
     */
    private com.belrazo.isdk.SdkApi client;

    public ContentSearcher() {
        this.client = BinderSdk.getSdk();
    }

    @Override
    public <T extends Entity> void search(String keyword, T object, final ContentSearchApi.Callback callback) {
        // Default paging asks for results starting at index 0 with at most 100 entries.
        search(keyword, object, 0, 100, callback);
    }

    public <T extends Entity> void search(String keyword, T object, int from, int size, final ContentSearchApi.Callback callback) {
        // Any Entity other than UserBoard or Binder, including null, leaves targetId null.
        String targetId = null;
        if (object instanceof UserBoard) {
            targetId = ((UserBoard) object).getBoardId();
        } else if (object instanceof Binder) {
            targetId = object.getObjectId();
        }

        // With no board id the method logs and returns without calling the callback, so a caller
        // waiting on it gets no completion and no error.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) targetId)) {
            Log.w(TAG, "search(), no object!");
            return;
        }

        // The anonymous listener below can only capture a final or effectively final local, so the
        // resolved id is copied here.
        final String boardId = targetId;
        Request req = new Request("SEARCH_BOARD_CONTENT");
        // A fresh random id is made for each call, so every search is a separate request.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(boardId);
        req.addParam("keyword", keyword);
        // from and size go out unchecked; negative or zero values reach the server as given.
        req.addParam("from_index", from);
        req.addParam("size", size);

        Log.i(TAG, "search(), req={}", req);

        client.sendRequest(req, new com.belrazo.isdk.SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                if (response.getStatus() == ResponseStatus.SUCCESS) {
                    List<Feed> feeds = new ArrayList<>();
                    List<BinderPage> pages = new ArrayList<>();
                    List<BinderTodo> todos = new ArrayList<>();
                    List<BinderFile> files = new ArrayList<>();

                    // If a successful response carries no data, the callback still runs and
                    // receives four empty lists.
                    ResponseData respData = response.getData();
                    if (respData != null) {
                        List<ResponseData> feedArray = respData.getList("feeds");
                        if (feedArray != null) {
                            // Each entry yields a new Feed with only its id and the board id set;
                            // the other entry types below are built the same way.
                            for (ResponseData feedObj : feedArray) {
                                String id = feedObj.getString("id");
                                Feed feed = new Feed();
                                feed.setId(id);
                                feed.setObjectId(boardId);
                                feeds.add(feed);
                            }
                        }

                        List<ResponseData> pageArray = respData.getList("pages");
                        if (pageArray != null) {
                            for (ResponseData pageObj: pageArray) {
                                String id = pageObj.getString("id");
                                BinderPage page = new BinderPage();
                                page.setId(id);
                                page.setObjectId(boardId);
                                pages.add(page);

                            }
                        }

                        List<ResponseData> fileArray = respData.getList("files");
                        if (fileArray != null) {
                            for (ResponseData fileObj : fileArray) {
                                String id = fileObj.getString("id");
                                BinderFile file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(boardId);
                                files.add(file);
                            }
                        }

                        List<ResponseData> todoArray = respData.getList("todos");
                        if (todoArray != null) {
                            for (ResponseData todoObj : todoArray) {
                                String id = todoObj.getString("id");
                                BinderTodo todo = new BinderTodo();
                                todo.setId(id);
                                todo.setObjectId(boardId);
                                todos.add(todo);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(feeds, pages, files, todos, keyword);
                    }
                } else {
                    // Both branches check callback for null, so a null callback sends the request
                    // and drops the result.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

}
