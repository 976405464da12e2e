package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for one binder's notification-level screen. The binder is supplied through attachData
 * before attachView reads it.
 */
public interface NotificationPresenter extends Presenter<NotificationView, UserBoard> {

    /**
     * Levels as used by NotificationFragment are 0 (all activities), 10 (related) and 20
     * (nothing).
     */
    void updateNotificationLevel(int level);
}
