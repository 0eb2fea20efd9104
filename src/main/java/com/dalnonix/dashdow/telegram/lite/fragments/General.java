/*
 * Binds the shared general-settings fragment to this app's concrete classes: the notification
 * listener service, the accessibility service and the main activity. Each is returned as a class
 * object for AbstractGeneral to use.
 */
package com.dalnonix.dashdow.telegram.lite.fragments;

import com.dalnonix.dashdow.telegram.fragments.AbstractGeneral;
import com.dalnonix.dashdow.telegram.lite.Main;
import com.dalnonix.dashdow.telegram.lite.service.TelegramAccessibilityService;
import com.dalnonix.dashdow.telegram.lite.service.TelegramNotificationService;
import com.dalnonix.notification.NotificationAccessibilityService;
import com.dalnonix.notification.NotificationService;

/**
 * General settings
 * use AbstractGeneral methods
 *
 */
public class General extends AbstractGeneral {

    @Override
    public Class<? extends NotificationService> getNotificationServiceClass() {
        // Both notification services create a TelegramBinder, so either source applies the same
        // package filter.
        return TelegramNotificationService.class;
    }

    @Override
    public Class<? extends NotificationAccessibilityService> getAccessibilityServiceClass() {
        return TelegramAccessibilityService.class;
    }

    @Override
    public Class<? extends Main> getMain() {
        return Main.class;
    }

}
