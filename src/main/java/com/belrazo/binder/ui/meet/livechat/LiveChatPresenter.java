/*
 * Adds to the generic presenter a sendChat call for outgoing chat text.
 */
package com.belrazo.binder.ui.meet.livechat;

import com.belrazo.binder.ui.base.Presenter;

public interface LiveChatPresenter extends Presenter<LiveChatView, Void> {
    void sendChat(String text);
}
