package com.dalnonix.dashdow.telegram.lite.service;

import com.dalnonix.notification.NotificationAccessibilityService;
import com.dalnonix.notification.NotificationBinder;

/**
 * AccessibilityService for action with Telegram notification
 * use NotificationAccessibilityService methods
 *
 */
public class TelegramAccessibilityService extends NotificationAccessibilityService {

    /**
     * {@inheritDoc}
     */
    @Override
    public NotificationBinder getBinder() {
        // Called once from onCreate. The instance kept there receives every event.
        return new TelegramBinder(this);
    }
}
