package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Unlike UserFlowService this does not extend AsyncCallbacks, so every callback is written
 * AsyncCallbacks.Callback. The create methods take long positional lists that differ:
 * createItemWithOwner inserts owner after name, and createItemForUser drops options and puts
 * otherId after remark. Arguments therefore shift between the three.
 */
public interface TaskService {

    void refresh();

    /**
     * List task items
     *
     * @param page     the specific page
     * @param offset   start offset
     * @param callback the result callback
     */
    void listItemsPaged(long page, long offset, AsyncCallbacks.Callback<Collection<UserBoard>> callback);

    /**
     * List task items
     */
    void listItems(AsyncCallbacks.Callback<Collection<UserBoard>> callback);

    /**
     * Registering a listener to listen all task event
     *
     * @param listener TaskListener
     */
    void setListener(TaskListener listener);

    /**
     * update the task item
     *
     * @param task     The UserBoard object to be updated
     * @param callback the result callback
     */
    void updateItem(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * create a task item
     *
     * @param callback the result callback
     */
    void createItem(UserBoard options, String name, long timezone, long duedate, String remark, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * Share the board item
     *
     * @param board    the board item
     * @param callback the result callback
     */
    void shareItem(UserBoard board, String binderId, InviteesVO invitees, AsyncCallbacks.Callback<Void> callback);

    /**
     * create a task item with an owner
     *
     * @param callback the result callback
     */
    void createItemWithOwner(UserBoard options, String name, String owner, long timezone, long duedate, String remark, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * create a task item for another user
     *
     * @param callback the result callback
     */
    void createItemForUser(String name, long timezone, long duedate, String remark, String otherId, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * complete the task
     *
     * @param task     The UserBoard object to be completed
     * @param callback the result callback
     */
    void completeItem(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * re-open the task
     *
     * @param task     The UserBoard object to be reopened
     * @param callback the result callback
     */
    void reopenItem(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * Task event listener
     */
    interface TaskListener {
        /**
         * Each event carries a list, so several task changes can arrive in a single call.
         */
        void onAdded(List<UserBoard> added);

        void onUpdated(List<UserBoard> updated);

        void onDeleted(List<UserBoard> deleted);
    }
}
