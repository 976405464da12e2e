package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Unlike UserFlowService this does not extend AsyncCallbacks, so every callback is written
 * AsyncCallbacks.Callback. The schedule methods take long positional lists that differ:
 * updateMeet inserts the meet context after the meet, and scheduleMeet drops the meet and puts
 * the binder id after the times. Arguments therefore shift between the three.
 */
public interface TaskService {

    void unsubscribeAll();

    /**
     * List the meets between two times
     *
     * @param begin    the start of the span
     * @param end      the end of the span
     * @param callback the result callback
     */
    void retrieveMeetList(long begin, long end, AsyncCallbacks.Callback<Collection<UserBoard>> callback);

    /**
     * List the meets, subscribing to their changes
     */
    void retrieveMeets(AsyncCallbacks.Callback<Collection<UserBoard>> callback);

    /**
     * Registering a listener to listen all meet events
     *
     * @param listener TaskListener
     */
    void setListener(TaskListener listener);

    /**
     * delete the meet
     *
     * @param task     The UserBoard object to be deleted
     * @param callback the result callback
     */
    void deleteMeet(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * reschedule a meet
     *
     * @param callback the result callback
     */
    void rescheduleMeet(UserBoard options, String name, long timezone, long duedate, String remark, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * Invite people to the meet
     *
     * @param board    the meet
     * @param callback the result callback
     */
    void inviteToMeet(UserBoard board, String binderId, InviteesVO invitees, AsyncCallbacks.Callback<Void> callback);

    /**
     * update a meet, with its meet context
     *
     * @param callback the result callback
     */
    void updateMeet(UserBoard options, String name, String owner, long timezone, long duedate, String remark, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * schedule a new meet in a binder
     *
     * @param callback the result callback
     */
    void scheduleMeet(String name, long timezone, long duedate, String remark, String otherId, boolean todo, String people, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * accept the meet
     *
     * @param task     The UserBoard object to be accepted
     * @param callback the result callback
     */
    void acceptMeet(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * decline the meet
     *
     * @param task     The UserBoard object to be declined
     * @param callback the result callback
     */
    void declineMeet(UserBoard task, AsyncCallbacks.Callback<UserBoard> callback);

    /**
     * Meet event listener
     */
    interface TaskListener {
        /**
         * Each event carries a list, so several meet changes can arrive in a single call.
         */
        void onMeetsAdded(List<UserBoard> added);

        void onMeetsUpdated(List<UserBoard> updated);

        void onMeetsDeleted(List<UserBoard> deleted);
    }
}
