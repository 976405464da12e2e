/*
 * Contract for the conversation settings presenter: it takes a public board plus a view, and
 * offers delete, unfollow and board text lookups.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.base.Presenter;

interface ConversationSettingsPresenter extends Presenter<ConversationSettingsView, PublicBoard> {
    void deleteBinder();

    void unfollowBinder();

    String getBinderName();

    String getBinderEmail();

    String getBinderDescription();
}
