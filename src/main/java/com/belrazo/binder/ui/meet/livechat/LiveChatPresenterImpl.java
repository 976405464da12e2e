/*
 * Connects the chat screen to the meeting's chat provider through MeetManager and MeetEventBus.
 * attachData registers on the bus and release unregisters, while attachView and detachView set and
 * clear the view. Between detach and release, events still arrive but the view null checks drop
 * them. Outgoing text goes to the provider, and only the result is logged.
 */
package com.belrazo.binder.ui.meet.livechat;

import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final String TAG = "d";
    private LiveChatView view;

    public LiveChatPresenterImpl() {
    }

    @Override
    public void attachData(Void data) {
        MeetEventBus.register(this);
    }

    @Override
    public void release() {
        MeetEventBus.unregister(this);
    }

    @Override
    public void attachView(LiveChatView view) {
        this.view = view;
        // Joins the meeting chat on each attach, then fills the view with the provider's current
        // messages when a provider exists.
        MeetManager.getInstance().joinChat();
        if (MeetManager.getInstance().getChatProvider() != null) {
            this.view.loadMessages(MeetManager.getInstance().getChatProvider().getMessages());
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetUserEvent e) {
        // The event code picks the view call: 2058 adds, 2059 refreshes and 2060 removes the
        // messages in the payload, which is cast to a list.
        switch (e.getCode()) {
            case 2058:
                if (this.view != null) {
                    this.view.addMessages((List) e.payload);
                }
                break;
            case 2059:
                if (this.view != null) {
                    this.view.refreshMessages((List) e.payload);
                }
                break;
            case 2060:
                if (this.view != null) {
                    this.view.removeMessages((List) e.payload);
                }
        }

    }

    @Override
    public void sendChat(String text) {
        if (MeetManager.getInstance().getChatProvider() != null) {
            MeetManager.getInstance().getChatProvider().sendMessage(text, new AsyncCallback() {
                @Override
                public void onCompleted(Object data) {
                    this.onSendSuccess((Void) data);
                }

                @Override
                public void onFailed(MeetError error) {
                    // A failure is only logged, under tag "d" with the error's code and message;
                    // the view is not told.
                    Log.e(LiveChatPresenterImpl.TAG, "sendChat(), code={}, message={}", error.getCode(), error.getMessage());
                }

                public void onSendSuccess(Void data) {
                    Log.d(LiveChatPresenterImpl.TAG, "sendChat(), success={}", data);
                }
            });
        }

    }
}
