package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The timeline screen, as its presenter drives it.
 */
public interface TimelineView extends ProgressView {

    /**
     * Replaces the listed binders.
     */
    void showBinders(List<UserBoard> binders);

    /**
     * Adds binders that were not listed yet.
     */
    void appendBinders(List<UserBoard> binders);

    /**
     * The binders were removed from the list that the screen shows.
     */
    void refreshList(List<UserBoard> binders);

    /**
     * Updates listed binders in place.
     */
    void updateBinders(List<UserBoard> binders);

    void refreshAdapter();

    void openSubscriptionList();

    void openBinder(UserBoard binder);

    /**
     * Shows what can be done with a meet: its flow.
     */
    void showBinderActions(UserBoard binder);

    void openSettings(UserBoard binder);

    /**
     * @param state 1 connected, 2 connecting, 3 disconnected
     */
    void setNetworkState(int state);

    void toggleFilterList(List<BoardCategory> categories);

    void showInviteesMessage(InviteesVO invitees);
}
