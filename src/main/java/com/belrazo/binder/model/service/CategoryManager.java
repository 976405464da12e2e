/*
 * Keeps a per-instance cache of board categories for the SDK's current user and turns category
 * operations into SDK requests. subscribeCategories opens one subscription. Its detailed responses
 * rebuild the category list for the caller's callback. Its plain responses apply ADD, UPDATE and
 * DELETE operations to the cache and report them to the registered listener. The other operations
 * send one-off requests, report success or the error code and description to their own callback,
 * and do not touch the cache. clear, or a new subscribeCategories call, cancels the current
 * subscription first.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BoardCategory;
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

public class CategoryManager implements CategoryService {
    private static final String TAG = "bm";

    /**
     * The SDK handle is read once when the instance is built; every request carries its
     * getUserId(), and new categories and boards take that id as their object id.
     */
    private SdkApi sdk = BinderSdk.getSdk();
    /**
     * Id of the open category subscription, or null when there is none; cancelSubscription cancels
     * it and resets it.
     */
    private String requestId;
    /**
     * Category cache keyed by server id. It is filled by the subscription handlers, so the same
     * BoardCategory object is handed out for an id across responses until a DELETE operation
     * removes it.
     */
    private Map<String, BoardCategory> categories = new HashMap<String, BoardCategory>();
    /**
     * Only one listener is kept: addListener replaces the previous one and clear sets it to null.
     */
    private CategoryService.Listener listener;

    @Override
    public void addListener(final CategoryService.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribeCategories(final AsyncCallbacks.Callback<List<BoardCategory>> callback) {
        // Cancelling first keeps at most one subscription open per instance; the old request id is
        // dropped before a new one is made.
        cancelSubscription();

        final Request req = new Request("RETRIEVE_LIST");
        // The new id is kept in the field so a later cancelSubscription can cancel this
        // subscription.
        this.requestId = UUID.randomUUID().toString();

        // The handler is registered under this id before the request goes out through
        // sendRequest, so a response for the id has a handler to land in.
        sdk.sendRequestWithCallback(this.requestId, new SdkApi.DetailedResponseListener() {

            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                // Detailed responses carry the full list and feed the caller's callback.
                handleCategoriesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Plain responses are read as change operations and go to the listener, never to
                // the callback.
                handleCategoriesUpdate(response);
            }
        });

        req.setRequestId(this.requestId);
        req.setUserId(sdk.getUserId());
        // Marks the request as a subscription, which stays tied to requestId until
        // cancelSubscription cancels it.
        req.setSubscribe(true);
        req.addParam("property", "categories");
        // boards_count is requested for each category; both response handlers store it as the
        // category rank.
        req.addParam("properties", Arrays.asList(
                "boards_count"));

        Log.d(TAG, "subscribeCategories(), req={}", req);
        sdk.sendRequest(req);
    }

    @Override
    public void loadItems(final BoardCategory category, final AsyncCallbacks.Callback<List<UserBoard>> callback) {
        // A null category fails with IllegalArgumentException before any request is built, so no
        // callback is called.
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        final Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The category id is the request object id, and the property parameter selects its boards
        // list.
        req.setObjectId(category.getId());
        req.setUserId(sdk.getUserId());
        req.addParam("property", "boards");

        Log.d(TAG, "retrieveBinders(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A missing data block or boards list still counts as success and yields an empty
                // list, not an error. Each board is built only from its id plus the current user
                // id as object id; other response fields are not read.
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    List<UserBoard> binderList = new ArrayList<UserBoard>();

                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> binders = data.getList("boards");
                        if (binders != null) {
                            for (ResponseData boardInfo : binders) {
                                String binderId = boardInfo.getString("id");

                                UserBoard binder = new UserBoard();
                                binder.setId(binderId);
                                binder.setObjectId(sdk.getUserId());

                                binderList.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binderList);
                    }

                } else if (callback != null) {
                    // Any status other than SUCCESS goes to onError with the response's code and
                    // description; a null callback drops the result either way.
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void renameItem(BoardCategory category, final String name, final AsyncCallbacks.Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        // StringUtils.isEmpty rejects both null and an empty name; a name made only of spaces
        // passes and is sent.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        final Request req = new Request("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The category is addressed by object id here, while deleteItem sends it as the
        // category_id parameter.
        req.setObjectId(category.getId());
        req.setUserId(sdk.getUserId());
        req.addParam("category_name", name);

        Log.d(TAG, "updateCategory(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success passes null because the result type is Void; the cached BoardCategory is
                // not changed here.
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

    @Override
    public void fetchById(final String categoryName, final AsyncCallbacks.Callback<BoardCategory> callback) {
        if (StringUtils.isEmpty(categoryName)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        // The request is CREATE_CATEGORY with the given name; the cache is not consulted.
        final Request req = new Request("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.addParam("category_name", categoryName);

        Log.d(TAG, "createCategory(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    BoardCategory category = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        // The returned category holds only the server's category_id and the
                        // current user id. It is not put in the cache here. If data is null, the
                        // callback receives null on success.
                        String categoryId = data.getString("category_id");
                        category = new BoardCategory();
                        category.setId(categoryId);
                        category.setObjectId(sdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(category);
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteItem(BoardCategory category, final AsyncCallbacks.Callback<Void> callback) {
        if (category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        final Request req = new Request("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        // The cached entry for this category stays until a DELETE operation arrives on the
        // subscription.
        req.addParam("category_id", category.getId());

        Log.d(TAG, "deleteCategory(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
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

    @Override
    public void updateItem(UserBoard binder, BoardCategory category, final AsyncCallbacks.Callback<Void> callback) {
        if (binder == null || category == null) {
            throw new IllegalArgumentException("<binder> or <category> must not be null!");
        }

        final Request req = new Request("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The binder is the object being changed and the target category is a parameter; cached
        // categories and their ranks are not updated here.
        req.setObjectId(binder.getId());
        req.setUserId(sdk.getUserId());
        req.addParam("category_id", category.getId());

        Log.d(TAG, "assignToCategory(), req={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {

            @Override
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

    @Override
    public void clear() {
        // The category cache is kept, so a later subscribeCategories reuses the same BoardCategory
        // objects for known ids.
        cancelSubscription();
        this.listener = null;
    }

    @SuppressWarnings("unchecked")
    private void handleCategoriesResponse(JsonResponse response,
                                           AsyncCallbacks.Callback<List<BoardCategory>> callback) {
        // A null response is only logged; the callback is not called at all in that case.
        if (response == null) {
            Log.w(TAG, "handleCategoriesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<BoardCategory> categories = new ArrayList<BoardCategory>();

            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> _categories = data.getList("categories");
                if (_categories != null) {
                    for (ResponseData category : _categories) {
                        String categoryId = category.getString("id");
                        // boards_count is read as a long and narrowed with a plain cast, so a
                        // count of 7 becomes rank 7, while a value above Integer.MAX_VALUE would
                        // wrap.
                        int rank = (int) category.getLong("boards_count");

                        // An id already cached returns the cached object, which takes the rank
                        // of this list.
                        BoardCategory categoryVO = this.categories.get(categoryId);
                        if (categoryVO == null) {
                            categoryVO = new BoardCategory();
                            categoryVO.setId(categoryId);
                            categoryVO.setObjectId(sdk.getUserId());

                            this.categories.put(categoryId, categoryVO);
                        }
                        categoryVO.setRank(rank);

                        // The result keeps server order; cached ids missing from this response are
                        // not removed from the cache.
                        categories.add(categoryVO);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(categories);
            }

        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @SuppressWarnings("unchecked")
    private void handleCategoriesUpdate(JsonResponse response) {
        // A null response is only logged and the listener hears nothing.
        if (response == null) {
            Log.w(TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            // Changes are grouped by operation, then each non-empty group is sent as one listener
            // call in the order added, updated, deleted, whatever their order in the response.
            List<BoardCategory> updated = new ArrayList<BoardCategory>();
            List<BoardCategory> added = new ArrayList<BoardCategory>();
            List<BoardCategory> deleted = new ArrayList<BoardCategory>();

            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> _categories = data.getList("categories");
                if (_categories != null) {
                    for (ResponseData category : _categories) {
                        String categoryId = category.getString("id");
                        int rank = (int) category.getLong("boards_count");

                        // An operation value other than ADD, UPDATE or DELETE, including null,
                        // matches no branch and is skipped.
                        String op = category.getString("operation");
                        if ("ADD".equals(op)) {
                            // An ADD for an id already cached reuses that object and leaves its
                            // rank unchanged, yet still reports it as added.
                            BoardCategory categoryVO = this.categories.get(categoryId);
                            if (categoryVO == null) {
                                categoryVO = new BoardCategory();
                                categoryVO.setId(categoryId);
                                categoryVO.setObjectId(sdk.getUserId());
                                categoryVO.setRank(rank);

                                this.categories.put(categoryId, categoryVO);
                            }

                            added.add(categoryVO);

                        } else if ("UPDATE".equals(op)) {
                            // An UPDATE for an unknown id is dropped; a known one only gets its
                            // rank refreshed.
                            BoardCategory categoryVO = this.categories.get(categoryId);
                            if (categoryVO != null) {
                                categoryVO.setRank(rank);
                                updated.add(categoryVO);
                            }

                        } else if ("DELETE".equals(op)) {
                            // DELETE removes the cached entry and reports the removed object; an
                            // unknown id is ignored.
                            BoardCategory categoryVO = this.categories.remove(categoryId);
                            if (categoryVO != null) {
                                deleted.add(categoryVO);
                            }
                        }
                    }
                }
            }

            // Without a listener the cache still changes, but nothing reports it.
            if (this.listener != null) {
                if (!added.isEmpty()) {
                    this.listener.onAdded(added);
                }

                if (!updated.isEmpty()) {
                    this.listener.onUpdated(updated);
                }

                if (!deleted.isEmpty()) {
                    this.listener.onDeleted(deleted);
                }
            }
        }
    }

    private void cancelSubscription() {
        // Does nothing when no subscription id is held, so a second call in a row has no effect.
        if (!StringUtils.isEmpty(this.requestId)) {
            sdk.cancelRequest(this.requestId);
            this.requestId = null;
        }
    }
}
