package com.belrazo.binder.ui.app;

import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CommentInteractor;
import com.belrazo.binder.model.service.FeedService;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Sends the text typed into a notification reply as a message to the binder named by the binder_id
 * extra, then finishes.
 */
public class DirectReplyActivity extends android.support.v7.app.AppCompatActivity {
    private final static String TAG = DirectReplyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle remoteInput = RemoteInput.getResultsFromIntent(getIntent());
        if (remoteInput == null) {
            finish();
            return;
        }
        CharSequence replyText = remoteInput.getCharSequence("key_text_reply");
        final String replyMessage = replyText.toString();
        final String binderId = getIntent().getStringExtra("binder_id");
        // An empty binder id or reply stops here with nothing sent.
        if (TextUtils.isEmpty(binderId) || TextUtils.isEmpty(replyMessage)) {
            finish();
            return;
        }

        // Only the id is set. The binder itself is loaded by switchBinderById below.
        final Binder binder = new Binder();
        binder.setObjectId(binderId);

        final BinderInteractor binderModel = new BinderModelImpl();
        // Every path that ends the work releases binderModel and finishes the activity. The
        // remaining listener callbacks are ignored.
        binderModel.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean isLoaded) {
                // isLoaded is not checked, so the send runs whenever this callback fires.
                final CommentInteractor feedService = new FeedService();
                feedService.initialize(binder, null);
                feedService.sendTextMessage(replyMessage, null, null, new ApiCallbacks.SimpleCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The notification for this binder is cleared only after a successful
                        // send.
                        NotificationHelper.clearNotificationByBinderId(binderId);
                        if (feedService != null) {
                            feedService.unsubscribe();
                        }
                        if (binderModel != null) {
                            binderModel.release();
                        }
                        DirectReplyActivity.this.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "Error when send direct reply message: errorCode = {}, message = {}", errorCode, errorMessage);
                        if (feedService != null) {
                            feedService.unsubscribe();
                        }
                        if (binderModel != null) {
                            binderModel.release();
                        }
                        DirectReplyActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFatalError(int errorCode, String errorMessage) {
                Log.e(TAG, "Error when load binder {}: errorCode = {}, message = {}", binderId, errorCode, errorMessage);
                if (binderModel != null) {
                    binderModel.release();
                }
                DirectReplyActivity.this.finish();
            }

            @Override
            public void onMembersUpdated(List<BoardMember> entities) {

            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onUserTyping(BoardMember member, long memberTotalCount) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> list) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> list) {

            }
        });


        // Runs after setListeners so the load results reach the listener above.
        binderModel.switchBinderById(binderId, null);
    }
}
