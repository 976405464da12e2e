/*
 * Keeps a live session's chat messages in memory, fed by one subscription whose responses carry
 * per-comment operations. setChatEventListener must run first: it sets componentValid and sends
 * the subscription request under sessionId, and componentValid gates sendMessage, quitChat,
 * getMessages and response handling. Responses flow into onChatsOperated, which updates
 * messagesById and messages together before notifying the listener. cleanup clears the flag,
 * cancels the request registered under sessionId and drops the SDK and interactor for good.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.CommentRoster;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatSession;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.session.ConnectionListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat of a live session: keeps the session's comments and reports added and deleted ones to the listener.
 */
public class ChatProviderImpl implements ChatSession,
        ConnectionListener {

    private static final String TAG = "a";
    private SdkApi binderSdk;
    private BinderService liveSessionInteractor;
    private ChatSession.Listener listener;
    private boolean componentValid = false;
    /**
     * Holds the same ChatMessage objects as messages, keyed by comment id, so that an operation
     * can find its message without scanning the list.
     */
    private Map<String, ChatMessage> messagesById = new HashMap<>();
    /**
     * Kept in ascending created-time order by onChatsOperated and copied by getMessages; it is
     * never handed out directly.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private QuitListener quitListener;

    public ChatProviderImpl(SdkApi sdk, BinderService interactor) {
        Log.w(TAG, "ChatProviderImpl ");
        binderSdk = sdk;
        liveSessionInteractor = interactor;
        // One id per instance. It is the subscription's request id, the key its response listener
        // is registered under, and the id cleanup cancels.
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * quitChat calls this listener once and then clears it.
     */
    public void setQuitListener(QuitListener listener) {
        quitListener = listener;
    }

    /**
     * Marks the component valid and starts the subscription. Until this runs, sendMessage and
     * quitChat fail with error 260 and getMessages returns an empty list. After cleanup, it fails
     * with error 260 itself.
     */
    public void setChatEventListener(ChatSession.Listener listener, AsyncCallback<Void> callback) {
        Log.w(TAG, "setOnChatEventListener listener=" + listener);
        logEvent("joinChat");
        if (binderSdk == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "setChatEventListener failed because of cleaned up component");
            return;
        }
        this.listener = listener;
        componentValid = true;
        subscribeChatMessages();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Validity is cleared first so that any subscription response still arriving is dropped in
     * onChatsOperated. After this, binderSdk and liveSessionInteractor are null, and the component
     * stays invalid: setChatEventListener fails with error 260.
     */
    public void cleanup() {
        Log.w(TAG, "cleanup, mEventLisener=" + listener +
                        " mLiveSessionInteractor=" + liveSessionInteractor +
                        " mBinderSdk=" + binderSdk
        );
        logEvent("cleanup");
        componentValid = false;
        listener = null;
        messagesById.clear();
        messages.clear();
        if (binderSdk != null) {
            binderSdk.cancelRequest(sessionId);
            binderSdk = null;
        }
        liveSessionInteractor = null;
    }

    /**
     * Goes to the server log while the interactor is present; after cleanup has nulled it, the
     * message falls back to the local log under the same tag.
     */
    public void logEvent(String message) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog("ChatProviderImpl", message);
        } else {
            Log.w("ChatProviderImpl", message);
        }
    }

    @Override
    public void sendMessage(String msg, AsyncCallback<Void> callback) {
        logEvent("sendMessage msg=" + msg + " mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "sendMessage failed because of invalid component");
            return;
        }
        // Each send gets a fresh random request id, unlike the subscription, which reuses
        // sessionId. The target object is the interactor's email, as in the subscription.
        final Request request = new Request("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getEmail());
        request.addDataItem("text", msg);
        binderSdk.sendRequestSync(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse result, String id) {
                // A failure is passed to the callback with the server's code and description;
                // without a callback it is only logged.
                if (result.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(MeetErrors.create(result.getErrorCode(), result.getErrorDescription()));
                    } else {
                        Log.e(TAG, "sendChat failed to send response=" + result);
                    }
                }
            }
        });
    }

    public void quitChat(AsyncCallback<Void> callback) {
        logEvent("quitChat");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260));
            }
            Log.e(TAG, "quitChat failed because of invalid component");
            return;
        }

        // Clearing the listener after the call means a second quitChat only completes its callback
        // and does not notify again. The component stays valid.
        if (quitListener != null) {
            quitListener.onQuit();
            quitListener = null;
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public List<ChatMessage> getMessages() {
        if (!componentValid) {
            Log.e(TAG,"Component invalid and return empty message list!");
            return new ArrayList<>();
        }
        // The copy is sorted with messageOrder, so callers get ascending created time and cannot
        // change the internal list.
        List<ChatMessage> ret = new ArrayList<>(messages);
        Collections.sort(ret, messageOrder);
        return ret;
    }

    private void subscribeChatMessages() {
        logEvent("subscribeChatMessages");
        final Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(sessionId);
        request.setObjectId(liveSessionInteractor.getEmail());
        request.setSubscribe(true);
        request.addDataItem("property", "comments");

        // The listener is registered under sessionId before the request goes out, so the first
        // response already has a handler. Detailed and plain responses are both routed to
        // onChatsOperated; failures are only logged.
        binderSdk.sendRequestWithCallback(sessionId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse result, String id) {
                if (result.isSuccess()) {
                    onChatsOperated(result.getData());
                } else {
                    Log.w(TAG, "onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse result, String id) {
                if (result.isSuccess()) {
                    onChatsOperated(result.getData());
                } else {
                    Log.w(TAG, "onResponse invalid response!");
                }
            }
        });
        // No callback is passed here: responses reach the listener registered above because the
        // request carries the same id, sessionId.
        binderSdk.sendRequest(request, null);
    }

    /**
     * Applies one batch of comment operations. For example, if "c1" is cached and the item {id
     * "c1", operation "ADD"} arrives, the old message is removed from the list and a new
     * CommentRoster replaces it in both collections and is reported as added. {id "c1", operation
     * "DELETE"} removes it from both and reports it as deleted.
     */
    private void onChatsOperated(ResponseData respData) {
        if (!componentValid) {
            Log.e(TAG, "do not handle onChatsOperated because of invalid component");
            return;
        }
        logEvent("onChatsOperated respData=" + respData);
        List<ResponseData> chats = respData.getList("comments");
        List<ChatMessage> added = new ArrayList<>();
        List<ChatMessage> updated = new ArrayList<>();
        List<ChatMessage> deleted = new ArrayList<>();
        boolean dirty = false;
        ChatMessage chat;
        // Read once per batch, because every CommentRoster created below is built with the SDK,
        // this email and the comment id.
        String email = liveSessionInteractor.getEmail();
        for (ResponseData item : chats) {
            String id = item.getString("id");
            String operation = item.getString("operation");
            chat = messagesById.get(id);
            // Unknown ids and ADD operations create a new message
            if (chat == null || "ADD".equals(operation)) {
                dirty = true;
                if (chat != null) {
                    messages.remove(chat);
                }
                chat = new CommentRoster(binderSdk, email, id);
                added.add(chat);
                messagesById.put(id, chat);
                messages.add(chat);
            } else if ("DELETE".equals(operation)) {
                // The removed map entry is the same object as the one in the list, so removing it
                // from the list by reference works.
                chat = messagesById.remove(id);
                if (chat != null) {
                    messages.remove(chat);
                    deleted.add(chat);
                }
            } else if ("UPDATE".equals(operation)) {
                chat = messagesById.get(id);
                if (chat != null) {
                    updated.add(chat);
                }
            } else {
                Log.e(TAG, "onChatsOperated Invalid Chat!!!");
            }
        }

        // Only additions can break the order; removals leave the list still sorted, so it is
        // re-sorted only when dirty is set.
        if (dirty) {
            Collections.sort(messages, messageOrder);
        }

        // The cache is already updated at this point, so getMessages reflects the batch even when
        // no listener is set.
        if (listener == null) {
            Log.e(TAG, "onChatsOperated NO Event Listener!");
            return;
        }

        if (added.size() > 0) {
            // Added messages are reported in created-time order, while deleted ones keep the order
            // in which they appear in the response.
            Collections.sort(added, messageOrder);
            listener.onMessagesAdded(this, added);
        }
        if (deleted.size() > 0) {
            listener.onMessagesDeleted(this, deleted);
        }
    }

    /**
     * Orders by getCreatedTime ascending, with equal times comparing as 0. It compares the values
     * directly instead of subtracting them, so a large long difference cannot overflow an int
     * result. For example, 5 against 9 gives -1.
     */
    private final Comparator<ChatMessage> messageOrder = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            return compareByCreatedTime(lhs, rhs);
        }

        public int compareByCreatedTime(ChatMessage lhs, ChatMessage rhs) {
            return lhs.getCreatedTime() < rhs.getCreatedTime() ? -1 : lhs.getCreatedTime() > rhs.getCreatedTime() ? 1 : 0;
        }
    };

    /**
     * The connection events are accepted but change nothing here.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onError() {

    }

    private String sessionId;

    /**
     * Notified by quitChat, at most once per listener set.
     */
    public static interface QuitListener {
        void onQuit();
    }
}
