/*
 * Declares the binder operations as asynchronous calls. None of them returns a value, and each one
 * that yields a result reports it through an AsyncCallbacks.Callback whose type argument is the
 * result type, such as FeedItem for createBinder and lists of Feed or TaskReference for the list
 * calls. Changes pushed later go to a BinderListener attached with attachListener.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;

import java.util.List;

public interface BinderApi extends AsyncCallbacks {
    void refresh();
    void removeItem(long id, Callback<Void> callback);
    void removeAll(Callback<Void> callback);
    void updateItem(UserBoard board, Callback<Void> callback);
    void saveProfile(Member member, Callback<Void> callback);
    void deleteBinder(FeedItem item, Callback<Void> callback);
    void shareBinder(FeedItem item, String message, List<String> recentChatIds, Callback<Void> callback);
    void removeMember(TaskReference member, Callback<Void> callback);
    /**
     * Unlike the other methods, this takes no Callback, so its results come only through the
     * listener.
     */
    void attachListener(BinderTodo item, BinderListener listener);
    void renameItem(String name, Callback<Void> callback);
    void createBinder(String binderId, List<String> memberIds, String binderName, long interval, Callback<FeedItem> callback);
    void reorderItems(List<Entity> items, Callback<Void> callback);
    void setEnabled(boolean enable, Callback<Void> callback);
    void restoreItem(long id, Callback<Void> callback);
    void listItems(Callback<List<Feed>> callback);
    void removeTag(String tag, Callback<Void> callback);
    void setFlag(boolean favorite, Callback<Void> callback);
    void listMembers(Callback<List<TaskReference>> callback);

    /**
     * Receives change batches as lists, with Feed lists for items and TaskReference lists for
     * members, plus the argument-free onLoading, onLoaded and onReset signals.
     */
    public interface BinderListener {
        void onReset();
        void onItemsRemoved(List<Feed> feeds);
        void onItemsUpdated(List<Feed> feeds);
        void onItemsAdded(List<Feed> feeds);
        void onMembersAdded(List<TaskReference> members);
        void onMembersRemoved(List<TaskReference> members);
        void onMembersUpdated(List<TaskReference> members);
        void onLoaded();
        void onLoading();
    }
}
