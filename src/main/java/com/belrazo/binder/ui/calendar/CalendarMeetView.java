/*
 * Lists the screen operations that CalendarMeetPresenter calls to show members, show progress,
 * report failures and open a call or meeting.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface CalendarMeetView extends ProgressView {

    void showMembers(List<IndexedItem<?>> items);

    void updateMembers(List<IndexedItem<?>> items);

    void dismiss();

    void showConnectingProgress();

    void launchMeet();

    void startBinderMeet(Binder binder);

    /**
     * The presenter uses this for errors from joinMeet, and onStartFailed for binder fetch, room
     * user and own-meeting join errors.
     */
    void onJoinFailed(int code, String message);

    void startCall(Member toMember);

    /**
     * CalendarMeetPresenter passes the room id as the second argument, for the session key.
     */
    void openBinderMeetWithSession(Binder binder,String passcode);

    void showNetworkError();

    void showStartingProgress();

    void proceedWithMeet();

    void onStartFailed(int code, String message);

    void updatePersonalMeetUrl(String name);
}
