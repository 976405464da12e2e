/*
 * Contract the bot list screen drives: adding and removing picked bots, confirming the picks, and
 * opening a chat with one bot.
 */
package com.belrazo.binder.ui.invitee;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.base.Presenter;

public interface BotListPresenter extends Presenter<BotListView, Void> {
    public void select(OrderedItem item);
    public void deselect(OrderedItem item);
    public void confirmSelection();
    public void chatWith(OrderedItem item);
}
