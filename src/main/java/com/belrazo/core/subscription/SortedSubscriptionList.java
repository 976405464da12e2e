package com.belrazo.core.subscription;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binders that the signed-in user can subscribe to, newest activity first. The list follows
 * the SDK core from the first listener on: each answer of the core adds or updates its items by
 * id and drops the deleted ones. Its web page is the user's subscription page.
 */
public class SortedSubscriptionList extends ServiceBase {
    private static final String TAG = "SortedSubscriptionList";

    /**
     * Told when the items changed.
     */
    public interface ChangeListener {
        void onChanged();
    }

    private final Map<String, SubscriptionItem> items = new LinkedHashMap<>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final SubscriptionManager subscriptionManager = new SubscriptionManager();
    private String requestId;

    SortedSubscriptionList() {
        super("subscription_url");
    }

    /**
     * The key the list is sorted by, newest first: the time of the item's latest activity.
     */
    public static long getSortKey(SubscriptionItem item) {
        return item.getUpdatedTime();
    }

    /**
     * @return all items, newest activity first
     */
    public synchronized List<SubscriptionItem> getItems() {
        List<SubscriptionItem> sorted = new ArrayList<>(items.values());
        Collections.sort(sorted, new Comparator<SubscriptionItem>() {
            @Override
            public int compare(SubscriptionItem a, SubscriptionItem b) {
                return Long.compare(getSortKey(b), getSortKey(a));
            }
        });
        return sorted;
    }

    /**
     * @return the items the user subscribed to, newest activity first
     */
    public List<SubscriptionItem> getFavorites() {
        List<SubscriptionItem> favorites = new ArrayList<>();
        for (SubscriptionItem item : getItems()) {
            if (item.isFavorite()) {
                favorites.add(item);
            }
        }
        return favorites;
    }

    public synchronized boolean hasUnread() {
        for (SubscriptionItem item : items.values()) {
            if (item.hasUnread()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a listener of the changes; the first one starts following the SDK core.
     */
    public void toRequestCallback(ChangeListener listener) {
        listeners.add(listener);
        startFollowing();
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void subscribe(SubscriptionItem item, SubscriptionManager.SubscriptionCallback callback) {
        subscriptionManager.subscribe(item, notifying(callback));
    }

    public void unsubscribe(SubscriptionItem item, SubscriptionManager.SubscriptionCallback callback) {
        subscriptionManager.unsubscribe(item, notifying(callback));
    }

    /** The caller's callback, after the listeners heard of a change that went through. */
    private SubscriptionManager.SubscriptionCallback notifying(final SubscriptionManager.SubscriptionCallback callback) {
        return new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                notifyChanged();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
    }

    private synchronized void startFollowing() {
        if (requestId != null) {
            return;
        }
        SdkApi sdk = getSdk();
        requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(sdk.getUserId());
        request.addParam("property", "subscriptions");
        request.setSubscribe(true);
        Log.i(TAG, "startFollowing(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.isSuccess() && response.getData() != null) {
                    update(response.getData().getList("subscriptions"));
                }
            }
        });
    }

    private void update(List<ResponseData> changes) {
        if (changes == null) {
            return;
        }
        synchronized (this) {
            for (ResponseData change : changes) {
                String id = change.getString("id");
                if (change.getBoolean("is_deleted")) {
                    items.remove(id);
                } else if (id != null) {
                    items.put(id, new SubscriptionItem(change));
                }
            }
        }
        notifyChanged();
    }

    private void notifyChanged() {
        for (ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }
}
