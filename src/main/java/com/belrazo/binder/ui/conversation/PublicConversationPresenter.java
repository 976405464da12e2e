/*
 * Declares what the public conversation screen can ask of its presenter: following, unfollowing or
 * deleting one public board of the organization.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for the organization's public conversations.
 */
interface PublicConversationPresenter extends Presenter<PublicConversationView, Object> {
    void subscribe(PublicBoard publicBoard);

    void unsubscribe(PublicBoard publicBoard);

    void delete(PublicBoard publicBoard);
}
