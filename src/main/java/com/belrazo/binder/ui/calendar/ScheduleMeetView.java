package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The form that schedules a meet, as its presenter drives it.
 */
public interface ScheduleMeetView extends ProgressView {

    /**
     * @param topic the name that the default title is made of
     */
    void showMeetInfo(MeetInfo meetInfo, String topic);

    /**
     * Closes the form.
     */
    void onCancel();

    /**
     * Adds the invitees picked on the invite screen.
     */
    void updateInvitees(List<IndexedItem<?>> invitees);

    /**
     * Puts the scheduled meet into the device's calendar, then closes the form.
     */
    void addMeetToCalendar(UserBoard meet);

    void showScheduleSuccess();

    void onScheduleError(int error, String message);
}
