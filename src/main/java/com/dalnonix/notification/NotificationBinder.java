package com.dalnonix.notification;

import android.content.Context;

import com.dalnonix.notification.parcelable.ParcelableNotification;

import java.util.List;

/**
 * Receives the notifications that NotificationService and NotificationAccessibilityService catch.
 */
public abstract class NotificationBinder {

    private final Context context;

    public NotificationBinder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Called when the service that made the binder is destroyed.
     */
    public void destroy() {
    }

    /**
     * @return package names whose notifications pass; null or empty lets every package through
     */
    public abstract List<String> getFilter();

    public abstract void onPosted(ParcelableNotification what);

    public abstract void onRemoved(ParcelableNotification what);
}
