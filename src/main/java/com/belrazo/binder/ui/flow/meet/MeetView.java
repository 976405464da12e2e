/*
 * Declares the screen operations a meet edit presenter calls: closing, showing the meet, its
 * members and invitees, re-rendering after updates, and receiving a newly scheduled meet.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetView extends ProgressView {

    void close();

    void showMeet(MeetInfo meetInfo, boolean canEdit);

    void showMembers(List<BoardMember> members);

    void showInvitees(List<IndexedItem<?>> invitees);

    void onMeetUpdated(UserBoard userBoard, boolean autoRecord);

    void onScheduled(UserBoard userBoard);
}
