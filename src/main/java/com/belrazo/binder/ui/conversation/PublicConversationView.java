package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.Collection;

/**
 * View that shows the organization's public conversations.
 */
interface PublicConversationView extends ProgressView {
    /**
     * Receives the presenter's own set, newest first, which is cleared and refilled on later
     * loads.
     */
    void showPublicConversations(Collection<PublicBoard> conversations);
}
