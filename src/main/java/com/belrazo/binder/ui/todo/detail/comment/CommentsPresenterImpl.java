package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of Presenter to handle todo activities
 */
public class CommentsPresenterImpl extends BasePresenter<CommentsView, BinderTodo> implements BinderApi.BinderListener, CommentsPresenter {

    private static final String TAG = "d";
    private BinderTodo task;
    /**
     * Local copy of the list the view shows; the first load replaces its contents, then the
     * listener callbacks patch it.
     */
    private List<Feed> feeds = new ArrayList<>();
    private BinderApi commentsApi;

    BinderApi createCommentsApi() {
        return new TodoModel();
    }

    Binder createFeedRequest() {
        Binder request = new Binder();
        request.setObjectId(task.getBinderId());
        return request;
    }


    @Override
    public void attachData(BinderTodo entity) {
        task = entity;
        commentsApi = createCommentsApi();
        commentsApi.attachListener(task, this);

    }

    @Override
    public void attachView(CommentsView view) {
        super.attachView(view);

        // Loading is hidden again in both onFeedsLoaded and onError, so the request ends the
        // spinner on either path.
        showLoading();
        commentsApi.listItems(new AsyncCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> response) {
                onFeedsLoaded(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideLoading();
                showErrorMessage(message);
            }
        });


        Binder todoBinder = createFeedRequest();
        // fetchMembers returns the list directly, so members reach the view in this call, while
        // feeds come through the callback above.
        List<BoardMember> members = todoBinder.fetchMembers(false);
        if (this.view != null) {
            this.view.showMembers(members);
        }
    }

    @Override
    public void release() {
        super.release();
        // Ends the subscription that attachData started, so the closed screen gets no more updates.
        commentsApi.refresh();
    }

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        // feeds is private and is not touched here, so the new comment reaches the list only
        // through the listener callbacks or a reload.
        commentsApi.createBinder(comment, null, null, 0, newCallback(FeedItem.class, TAG, false));
    }

    @Override
    public void updateComment(FeedItem feedItem, String text) {
        Log.i(TAG, "updateComment() called with: comment = [" + feedItem + "], text = [" + text + "]");
        commentsApi.shareBinder(feedItem, text, null, newCallback(Void.class, TAG, false));
    }

    @Override
    public void deleteComment(FeedItem feedItem) {
        Log.i(TAG, "deleteComment() called with: comment = [" + feedItem + "]");
        commentsApi.deleteBinder(feedItem, newCallback(Void.class, TAG, false));
    }



    /**
     * The response replaces feeds only while a view is attached; with no view, the loaded list is
     * dropped and feeds keeps its old contents.
     */
    private void onFeedsLoaded(List<Feed> response) {
        Log.i(TAG, "onCompleted called with: response = {}", response);
        hideLoading();
        if (view != null) {
            if (feeds == null) {
                feeds = new ArrayList<>();
            }
            feeds.clear();
            feeds.addAll(response);
            refreshView();
        }
    }

    private void refreshView() {
        if (view != null) {
            view.showActivities(feeds);
        }
    }

    @Override
    public void onItemsAdded(List<Feed> activitiesCreated) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", activitiesCreated);
        // New feeds are appended unsorted; the adapter's setActivities puts them in created-time
        // order.
        feeds.addAll(activitiesCreated);
        refreshView();
    }

    @Override
    public void onItemsUpdated(List<Feed> activitiesUpdated) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", activitiesUpdated);
        // removeAll drops the old copies by equals, then addAll appends the new ones at the end;
        // the adapter re-sorts by created time, so the moved items still show in order.
        feeds.removeAll(activitiesUpdated);
        feeds.addAll(activitiesUpdated);
        refreshView();
    }

    /**
     * Nothing is reloaded on reset; feeds keeps whatever it held.
     */
    @Override
    public void onReset() {

    }

    @Override
    public void onItemsRemoved(List<Feed> activitiesDeleted) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", activitiesDeleted);
        feeds.removeAll(activitiesDeleted);
        refreshView();
    }

    /**
     * Member changes are only logged; the mention list is filled once, in attachView.
     */
    @Override
    public void onMembersAdded(List<TaskReference> attachmentsCreated) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachmentsCreated);
    }

    @Override
    public void onMembersUpdated(List<TaskReference> attachmentsUpdated) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachmentsUpdated);

    }

    @Override
    public void onMembersRemoved(List<TaskReference> attachmentsDeleted) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachmentsDeleted);
    }


    /**
     * API loading notices are ignored; only the listItems request in attachView drives the
     * spinner.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded() {

    }

}
