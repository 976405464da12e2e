package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

/**
 * The presenter calls these only while attached and drops results after detachView.
 */
public interface CalendarMeetView extends ProgressView {

    void setItems(List<IndexedItem<?>> items);

    void updateItems(List<IndexedItem<?>> items);

    void onMeetReady();

    void onPreparing();

    void onMeetStarted();

    void showLockedRoom(Binder binder);

    void showCallError(int code, String message);

    void onCallStarted(Member toMember);

    /**
     * CalendarMeetPresenter passes the room id as the second argument.
     */
    void openRoom(Binder binder,String passcode);

    void onMeetFailed();

    void onStartRequested();

    void onMeetJoined();

    void showRoomError(int code, String message);

    void onMeetNameChanged(String name);
}
