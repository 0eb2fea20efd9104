package com.dalnonix.dashdow.telegram.lite.service;

import com.dalnonix.notification.NotificationBinder;
import com.dalnonix.notification.NotificationService;

/**
 * NotificationService for action with Telegram notification
 * use NotificationService methods
 *
 */
public class TelegramNotificationService extends NotificationService {

    /**
     * {@inheritDoc}
     */
    @Override
    public NotificationBinder getBinder() {
        // Same binder type as the accessibility service, so both sources share one filter and one
        // target service.
        return new TelegramBinder(this);
    }
}
