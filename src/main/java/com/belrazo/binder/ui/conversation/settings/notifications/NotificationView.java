/*
 * Receives a notification level to display, and save says whether the implementation should also
 * persist it.
 */
package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.ui.base.ProgressView;

/**
 * View from binder notification
 */

public interface NotificationView extends ProgressView {

    void setNotificationLevel(int level, boolean save);
}
