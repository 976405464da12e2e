/*
 * Presenter for the text-message screen: it keeps the message's Feed to filter feed events, runs
 * bot actions, forwarding and deletion, and reports back through the view. Loading is shown before
 * each bot request or forward and hidden in the callbacks of the token request and the forward.
 * Postbacks run in a BotPostbackTask that receives the view. Forwarding is driven by an Otto bus
 * event of type 179 and uses interactors created just for that one send.
 */
package com.belrazo.binder.ui.flow.edit;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CommentInteractor;
import com.belrazo.binder.model.service.FeedService;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.flow.FlowFeedPresenter;
import com.belrazo.binder.ui.chat.BotPostbackTask;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TextMessagePresenter extends FlowFeedPresenter<TextMessageView, FeedItem> {
    static final String TAG = "b";

    private Feed messageFeed;

    /**
     * This must be set before feed add and remove events can match. release clears it.
     */
    protected void setMessageFeed(Feed feed) {
        this.messageFeed = feed;
    }

    @Override
    public void setLoading(boolean force) {
        super.setLoading(force);
    }

    public void subscribeFeeds() {
        // subscribeAllFeeds is given null; without a comment interactor only a warning is logged.
        if (commentInteractor != null) {
            commentInteractor.subscribeAllFeeds(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    @Override
    public void release() {
        super.release();
        messageFeed = null;
    }

    public void linkBotAccount(Feed feed) {
        showLoading();
        if (commentInteractor != null) {
            // The token request answers with a String url that the view opens; on error only the
            // loading indicator is hidden.
            commentInteractor.createWebappToken(feed, new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleUpdated((String) result);
                }

                public void handleUpdated(String result) {
                    hideLoading();
                    if (view != null) {
                        view.openUrl(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideLoading();
                }
            });
        }
    }

    public void sendBotPostback(Feed feed, String name, String value, String label, String callbackId) {
        showLoading();
        // Parameters are handed to BotPostbackTask in the order received, and the task is executed
        // right away.
        BotPostbackTask task = new BotPostbackTask(feed, name, value, label, callbackId, view);
        task.execute();
    }

    @Override
    public void onFeedsCreated(List<Feed> list) {
        // Each feed in the list whose id equals the message feed's id tells the view to refresh,
        // so a duplicate id in the list triggers it once per copy.
        if (list != null && messageFeed != null) {
            for (Feed feed : list) {
                if (TextUtils.equals(feed.getId(), messageFeed.getId())) {
                    //As current Feed flow is added.
                    if (view != null) {
                        view.onFeedsChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFeedsDeleted(List<Feed> list) {
        if (list != null && messageFeed != null) {
            for (Feed feed : list) {
                // A matching deletion means the shown message's feed is gone, so the view gets
                // onBinderDeleted for each match.
                if (TextUtils.equals(feed.getId(), messageFeed.getId())) {
                    //As current Feed flow is removed.
                    if (view != null) {
                        view.onBinderDeleted();
                    }
                }
            }
        }
    }

    @Override
    public void onFeedsUpdated(List<Feed> list) {

    }

    @Override
    public void onTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Type 179 is the action_id the fragment passes when opening the forward screen; the event
        // data is cast to UserBoard, and an empty or missing data string ends handling.
        if (event.getType() == 179) {
            UserBoard board = (UserBoard) event.getData();
            Bundle args = event.getExtras();
            String data = args != null ? args.getString("data") : null;
            if (TextUtils.isEmpty(data)) {
                return;
            }
            Log.d(TAG, "chat copy \"{}\" to binder {}:", data, board.getDisplayName());

            // A Binder carrying only the target board id is what the new FeedService is
            // initialized with.
            Binder binder = new Binder();
            binder.setObjectId(board.getBoardId());
            // A separate BinderModelImpl with no listener switches to the target board, and it is
            // released right after sendTextMessage returns.
            BinderInteractor binderInteractor = new BinderModelImpl();
            binderInteractor.setListeners((BinderInteractor.BinderListener) null);
            binderInteractor.switchBinderById(board.getBoardId(), null);

            CommentInteractor commentInteractor = new FeedService();
            commentInteractor.initialize(binder, null);

            showLoading();
            // Both outcomes hide the loading indicator; errors are only logged.
            commentInteractor.sendTextMessage(data, null, null, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                    hideLoading();
                }
            });
            binderInteractor.release();
        }
    }


    public void deleteComment() {
        // Nothing is sent without a base object or comment interactor; the result is only logged
        // and the view is not told.
        if (baseObject == null) {
            return;
        }
        if (commentInteractor != null) {
            commentInteractor.deleteComment(baseObject, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String errorString) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorString);
                }
            });
        }
    }
}
