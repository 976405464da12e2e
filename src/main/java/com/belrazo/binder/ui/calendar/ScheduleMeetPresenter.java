/*
 * Presenter contract for the scheduling form: besides the base attach and release lifecycle, it
 * schedules a meet from its info, member items, an optional board and board members.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface ScheduleMeetPresenter extends Presenter<ScheduleMeetView, Long> {
    void scheduleMeet(MeetInfo meetInfo, List<IndexedItem<?>> _invitees, UserBoard meet, List<BoardMember> inviteeEntities);
}
