package com.belrazo.binder.ui.conversation.settings.notifications;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.util.Log;

/**
 * Keeps a binder and a GroupMemberApi model. After release() the model is null, and level updates
 * are silently skipped.
 */
public class NotificationPresenterImpl implements NotificationPresenter {
    private final static String TAG = "b";
    private NotificationView view;
    private UserBoard binder;
    private GroupMemberApi model;

    @Override
    public void attachData(UserBoard binder) {
        this.binder = binder;

        // A new UserBindersManager is created on every call, so calling attachData twice replaces
        // the earlier model without resetting it.
        this.model = new UserBindersManager();
    }

    @Override
    public void release() {
        // The null check makes a second release() a no-op.
        if (model != null) {
            model.reset();
            model = null;
        }
    }

    @Override
    public void attachView(NotificationView view) {
        // binder must already be set, since the next line dereferences it.
        this.view = view;
        // Show push notification level
        this.view.setNotificationLevel(binder.getPushNotificationLevel(), false);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void updateNotificationLevel(int level) {
        // Log arguments use "{}" placeholders for formatting.
        Log.i(TAG, "updateNotificationLevel: level={}", level);
        if (model != null) {
            // The view has already switched its checkboxes before this call; on error the view is
            // set back to the level shown before.
            final int previousLevel = binder.getPushNotificationLevel();
            model.setNotificationLevel(binder, level, new ApiCallbacks.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "updateNotificationLevel: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (view != null) {
                        view.setNotificationLevel(previousLevel, false);
                    }
                }
            });
        }
    }
}
