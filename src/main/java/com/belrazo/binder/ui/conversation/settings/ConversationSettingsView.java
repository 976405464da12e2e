/*
 * Display side of the settings screen: render a board, update its cover, close, and show progress.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.base.ProgressView;

interface ConversationSettingsView extends ProgressView {
    void showBinder(PublicBoard binder);

    void showCover(String url);

    void close();
}
