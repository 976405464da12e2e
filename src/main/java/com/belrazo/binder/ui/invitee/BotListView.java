package com.belrazo.binder.ui.invitee;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * Defines the attributes for Bot list view control.
 *
 */
public interface BotListView extends ProgressView {
    /**
     * Shows the bots.
     */
    public void showBots(List<OrderedItem> bots);

    /**
     * Sets the Confirm button enabled.
     */
    public void setConfirmEnabled(boolean enabled);

    /**
     * Called when the selected invitees are confirmed.
     */
    public void onInviteesConfirmed(InviteesVO inviteesVO);

    /**
     * open bot chat
     */
    public void onBotChatOpen(InviteesVO inviteesVO);


}
