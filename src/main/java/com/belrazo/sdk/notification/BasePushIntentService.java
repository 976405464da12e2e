/*
 * Declares an abstract push service type that adds no members to BaseNotificationService.
 */
package com.belrazo.sdk.notification;

import com.belrazo.binder.ui.notification.BaseNotificationService;

public abstract class BasePushIntentService extends BaseNotificationService {

}
