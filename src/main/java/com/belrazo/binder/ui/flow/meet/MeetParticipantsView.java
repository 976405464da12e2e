/*
 * Callbacks the participants presenter drives: show a fresh member list, close the screen, or
 * append newly invited items.
 */
package com.belrazo.binder.ui.flow.meet;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface MeetParticipantsView extends ProgressView {

    void showMembers(List<BoardMember> members);

    void close();

    void onInvited(List<IndexedItem<?>> items);
}
