package com.belrazo.core.subscription;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * Subscribes the signed-in user to a binder of the subscription list, or ends the subscription,
 * through the SDK core.
 */
public class SubscriptionManager {
    private static final String TAG = "SubscriptionManager";

    /**
     * Told whether the change went through.
     */
    public interface SubscriptionCallback {
        void onSuccess();

        void onFailure();
    }

    void subscribe(SubscriptionItem item, SubscriptionCallback callback) {
        send("SUBSCRIBE_CHANNEL", item, true, callback);
    }

    void unsubscribe(SubscriptionItem item, SubscriptionCallback callback) {
        send("UNSUBSCRIBE_CHANNEL", item, false, callback);
    }

    /** The item counts as subscribed, or not, once the core has done it. */
    private void send(String type, final SubscriptionItem item, final boolean favorite, final SubscriptionCallback callback) {
        SdkApi sdk = BinderSdk.getSdk();
        Request request = new Request(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdk.getUserId());
        request.setObjectId(item.getId());
        Log.i(TAG, "send(), req={}", request);
        sdk.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    item.setFavorite(favorite);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
