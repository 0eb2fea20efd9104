/*
 * Relays notifications from the system notification listener to a subclass-supplied
 * NotificationBinder, after filtering them by package and priority. The binder is obtained once in
 * onCreate and released in onDestroy, so every callback between those two relies on it being set.
 * Each accepted post or removal is turned into a ParcelableNotification tagged with an action
 * constant, built on the main thread through a shared Handler, and handed to the binder's onPosted
 * or onRemoved.
 */
package com.dalnonix.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.dalnonix.notification.parcelable.ParcelableNotification;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class NotificationService extends NotificationListenerService {

    public static final String TAG = "NotificationService";

    /**
     * Static, so all service instances queue their work on the one main-thread looper, in the
     * order the system callbacks arrived.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private NotificationBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any listener callback, since onNotificationPosted and
        // onNotificationRemoved dereference binder without a null check.
        binder = getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        binder.destroy();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // A null or empty filter accepts every package; otherwise only listed packages pass.
        // Notifications with no Notification object or with PRIORITY_MIN are dropped in both
        // callbacks.
        if ((binder.getFilter() == null || binder.getFilter().isEmpty() || binder.getFilter().contains(sbn.getPackageName()))
                && (sbn.getNotification() != null && sbn.getNotification().priority != Notification.PRIORITY_MIN)) {
            // Extraction and delivery are deferred to the main thread; sbn is captured final so
            // the runnable reads the same record later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ParcelableNotification notification = NotificationExtractor.extract(getApplicationContext(), sbn.getPackageName(), sbn.getNotification());

                    notification
                            .setAction(ParcelableNotification.ACTION_POSTED)
                            .setPackageName(sbn.getPackageName())
                            .setTag(sbn.getTag())
                            .setId(sbn.getId());

                    binder.onPosted(notification);
                }
            });

        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        if ((binder.getFilter() == null || binder.getFilter().isEmpty() || binder.getFilter().contains(sbn.getPackageName()))
                && (sbn.getNotification() != null && sbn.getNotification().priority != Notification.PRIORITY_MIN)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A removal carries only action, package, tag and id; no content is extracted,
                    // so receivers must match it against an earlier post by these fields.
                    ParcelableNotification notification = new ParcelableNotification();

                    notification
                            .setAction(ParcelableNotification.ACTION_REMOVED)
                            .setPackageName(sbn.getPackageName())
                            .setTag(sbn.getTag())
                            .setId(sbn.getId());

                    binder.onRemoved(notification);
                }
            });
        }
    }

    /**
     * Called once per service creation; the returned binder also supplies the package filter used
     * above.
     */
    public abstract NotificationBinder getBinder();
}
