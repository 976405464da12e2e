/*
 * Sends a bot postback for a feed off the main thread. doInBackground builds a JSON message from
 * the feed, the current user's profile and the given text and payload, then posts it with OkHttp
 * to the board's callback path under baseUrl. The HTTP call is enqueued asynchronously, so
 * postToBot returns as soon as the request is queued and the outcome is only logged. The returned
 * code reaches onPostExecute on the UI thread, which hides the progress view and, for code 20,
 * shows the bot-uninstalled warning. The nested classes are Gson models whose @SerializedName
 * values set the JSON keys.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Declared with the raw AsyncTask type, so params and result are plain Objects. The result is
 * always an Integer from postToBot.
 */
public class BotPostbackTask extends AsyncTask {
    private final static String TAG = "e";

    ProgressView callback;
    Feed binder;
    String baseUrl;
    String clientId;
    String text;
    String payload;

    public BotPostbackTask(Feed binder, String text, String payload, String clientId, String baseUrl, ProgressView callback) {
        this.binder = binder;
        this.text = text;
        this.payload = payload;
        this.callback = callback;
        this.clientId = clientId;
        this.baseUrl = baseUrl;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postToBot(this.binder, this.text, this.payload, this.clientId, this.baseUrl);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.hideProgress();
        }
        // The Integer result is unboxed here. 20 means the feed had no view token, and 0 means the
        // request was queued.
        if (((int)result) == 20) {
            if (callback != null) {
                callback.showError(SdkDelegate.getString(R.string.warning_bot_unistalled));
            }
        }
        super.onPostExecute(result);
    }



    /**
     * Top-level JSON body with keys message_id, message_type, binder_id, client_id and org_id,
     * plus a nested event object. Under Gson's default settings, null fields are left out.
     */
    class BotMessage {
        @SerializedName("message_id")
        String messageId;

        @SerializedName("message_type")
        String messageType;

        @SerializedName("binder_id")
        String binderId;

        @SerializedName("client_id")
        String clientId;

        @SerializedName("org_id")
        String orgId;
        @SerializedName("event")
        BotEvent event;
    }

    class BotEvent {
        @SerializedName("timestamp")
        String timestamp;

        @SerializedName("user")
        BotUser user;

        @SerializedName("postback")
        BotPostback postback;

        @SerializedName("target")
        BotTarget target;
    }

    class BotPostback {
        @SerializedName("text")
        String text;

        @SerializedName("payload")
        String payload;
    }

    class BotUser {
        @SerializedName("id")
        String userId;
        @SerializedName("name")
        String userName;
    }

    class BotTarget {
        @SerializedName("id")
        String binderId;
        @SerializedName("object_type")
        String objectType;
    }

    /**
     * Returns 20 without any network call when the feed has no view token. Otherwise it builds and
     * enqueues the request and returns 0 straight away. Example: board id "B1" and feed sequence
     * 42 give baseUrl + "/board/B1/callback/42", and the message id is also "42".
     */
    public Integer postToBot(Feed binder, String text, String payload, String clientId, String baseUrl) {
        if (binder.getViewTokensToken() == null) {
            return 20;
        }

        String postUrl = baseUrl + "/board/" + binder.getBoardId() + "/callback/" + binder.getFeedSequence();

        BotUser botUser = new BotUser();
        botUser.userId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
        botUser.userName = MyProfileInteractorImpl.getInstance().getSettings().getFullName();

        BotPostback botPostback = new BotPostback();
        botPostback.text = text;
        // A null payload is sent as an empty string so the key still appears in the JSON. A null
        // text would be dropped instead.
        botPostback.payload = payload == null ? "" : payload;

        BotTarget target = new BotTarget();
        target.binderId = binder.getBoardId();
        target.objectType = "binder";

        BotEvent botEvent = new BotEvent();
        // The timestamp is the send time in epoch milliseconds, written as a string.
        botEvent.timestamp = String.valueOf(System.currentTimeMillis());
        botEvent.user = botUser;
        botEvent.postback = botPostback;
        botEvent.target = target;

        BotMessage botMessage = new BotMessage();
        botMessage.messageId = String.valueOf(binder.getFeedSequence());
        botMessage.binderId = binder.getBoardId();
        botMessage.messageType = "bot_postback";
        // With no actor, the org id is an empty string.
        botMessage.orgId = binder.getActor() == null ? "" : binder.getActor().getGroupId();
        botMessage.clientId = clientId;
        botMessage.event = botEvent;

        // A new client is built for each postback. Without a configured proxy it connects
        // directly.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The proxy is looked up again on every call. The authenticator adds basic credentials
        // only when both name and pass are non-empty. Otherwise, or when they were already refused, it gives up.
        if (com.belrazo.meetsdk.proxy.ProxyManager.getInstance().getProxy() != null) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(com.belrazo.meetsdk.proxy
                    .ProxyManager.getInstance().getProxy().proxy, com.belrazo.meetsdk.proxy.ProxyManager.getInstance()
                    .getProxy().port)))
                    .proxyAuthenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            if (com.belrazo.meetsdk.proxy.ProxyManager.getInstance().getProxy() != null && !TextUtils.isEmpty(com.belrazo
                                    .meetsdk.proxy.ProxyManager.getInstance().getProxy().name) && !TextUtils.isEmpty
                                    (com.belrazo.meetsdk.proxy.ProxyManager.getInstance().getProxy().pass)) {
                                String credential = Credentials.basic(com.belrazo.meetsdk.proxy.ProxyManager.getInstance().getProxy()
                                                .name,
                                        com.belrazo.meetsdk.proxy.ProxyManager.getInstance().getProxy().pass);
                                if (credential.equals(response.request().header("Proxy-Authorization"))) {
                                    return null;
                                }
                                return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                            }
                            return null;
                        }
                    });
        }
        OkHttpClient client = builder.build();


        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new Gson().toJson(botMessage));

        // The session is sent as the cookie "c_user=<current user id>; token=<current user
        // token>;". The %1s width of one adds no padding, so each value appears as is.
        Request request = new Request.Builder()
                .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", binder.getCurrentUserId(), binder.getCurrentUserToken()))
                .url(postUrl).post(body).build();


        // enqueue runs the call on OkHttp's own dispatcher thread, so this method does not wait
        // for it. Failures are only logged and never reach the progress view.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "botPostBack Exception:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "botPostBack result:" + response);
                // Closing the response releases its connection. The body is never read.
                response.close();
            }
        });
        return 0;
    }
}
