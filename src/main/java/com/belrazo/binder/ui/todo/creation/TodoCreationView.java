/*
 * Callbacks the creation presenter uses to refresh input visibility and to feed members and bots
 * into the mention list.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface TodoCreationView extends ProgressView {
    void onDataReady();

    void onMentionsLoaded(List<BoardMember> mentions);

    void onStateChanged();

    void onMembersLoaded(List<Bot> participants);
}
