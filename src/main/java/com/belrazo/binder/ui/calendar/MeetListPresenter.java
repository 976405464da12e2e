package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

import java.util.Date;

/**
 * Drives MeetListView and owns the selected date that both the calendar and the list scroll to.
 */
public interface MeetListPresenter extends Presenter<MeetListView, Void> {

    void resume();

    void pause();

    void resetToToday();

    /**
     * Also the default time when a new meet is scheduled.
     */
    Date getSelectedDate();

    long getCurrentTimeMillis();

    void selectDate(Date selectedDate);

    void openMeet(UserBoard meetVo);

    void sendInvitation(UserBoard meetVo, InviteesVO inviteesVO);

    /**
     * Loads the meets again; the view's pull to refresh ends when they are shown.
     */
    void refresh(boolean force);

    void startCall(UserBoard meet);  // start or join call meet

    // start or join call meet
    void startMeetCall(UserBoard meet);

    void deleteMeet(UserBoard meetVo);
}
