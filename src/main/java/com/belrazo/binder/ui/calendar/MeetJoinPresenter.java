/*
 * Declares the start and join operations the meet fragment calls. The presenter reports back
 * through CalendarMeetView, and attachData takes its list of TitleSubtitle items.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import java.util.List;

public interface MeetJoinPresenter extends Presenter<CalendarMeetView, List<TitleSubtitle>> {

    void joinMeetById(String meetId);

    /**
     * isInstantMeet receives the fragment's personal-meet flag. users are the invitees taken from
     * the member list.
     */
    void startMeet(String topic, UserBoard channel, String agenda,
                   boolean isInstantMeet, CallEntry.CallOptions options, List<IndexedItem<?>> users);

    void joinMeet(String meetId, CallEntry.CallOptions options);

    void showMeetRoomName(String name);
}
