/*
 * Configures the shared Telegram binder for this app. getFilter() names the packages whose
 * notification events are handled, and getService() names TelegramService as the class that
 * receives show and close requests.
 */
package com.dalnonix.dashdow.telegram.lite.service;

import android.content.Context;

import com.dalnonix.dashdow.telegram.service.AbstractTelegramBinder;
import com.dalnonix.dashdow.telegram.service.AbstractTelegramService;

import java.util.ArrayList;

/**
 * Notifications manager
 * use AbstractTelegramBinder methods
 *
 */
public class TelegramBinder extends AbstractTelegramBinder {

    public TelegramBinder(Context context) {
        super(context);
    }

    @Override
    public ArrayList<String> getFilter() {
        // A new list is built on each call; it holds four package names, the last being this app's
        // own package.
        ArrayList<String> filter = new ArrayList<String>();
        filter.add("org.telegram.messenger");
        filter.add("org.telegram.plus");
        filter.add("com.aniways.anigram.messenger");
        filter.add("com.dalnonix.dashdow.telegram.lite");
        return filter;
    }

    @Override
    public Class<? extends AbstractTelegramService> getService() {
        return TelegramService.class;
    }
}
