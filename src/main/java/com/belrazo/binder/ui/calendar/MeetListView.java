/*
 * Lists what the meet list presenter can ask its view to do: replace or append list items and
 * calendar days, merge or remove meets, scroll both to a date, and open chats, calls or meets.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.binder.ui.vo.DatedNote;

import java.util.Date;
import java.util.List;

public interface MeetListView extends ProgressView {
    void setTitle(String str);

    /**
     * The int is a position the view may keep with the items.
     */
    void setMeetListItems(List<DatedNote> list, int i);

    void appendMeetListItems(List<DatedNote> list, int i);

    void refreshList();

    void addScheduledMeets(List<UserBoard> items);

    void updateMeetsForDays(List<UserBoard> items);

    void updateMeets(List<UserBoard> items);

    /**
     * The view may add placeholder days to this list.
     */
    void setCalendarDays(List<DateState> calendarDates, int i);

    void appendCalendarDays(List<DateState> calendarDates, int position);

    void showMeetChat(String id);

    void showLeaveMessageDialog(InviteesVO vo);

    void openMeetCall(UserBoard meet);

    /**
     * Opens the meet's flow.
     */
    void openMeet(UserBoard meet);

    void showStarting();

    void hideRefreshing();

    void scrollToDate(Date date);

}
