/*
 * Turns accessibility events from filtered packages into binder calls. A notification-state event
 * carrying a Notification is extracted by NotificationExtractor and passed to onPosted, while a
 * view click in a filtered package is passed to onRemoved. The binder comes from the subclass's
 * getBinder() in onCreate() and is destroyed in onDestroy(). Both callbacks are posted to a
 * handler on the main looper.
 */
package com.dalnonix.notification;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.dalnonix.notification.parcelable.ParcelableNotification;

/**
 * AccessibilityService for action with provided package notification
 *
 */
public abstract class NotificationAccessibilityService extends AccessibilityService {
    public static final String TAG = "NotificationAccessibilityService";
    /**
     * Static, so all instances share one handler, which posts to the main looper's thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private NotificationBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.binder.destroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null && event.getPackageName() != null) {
            final String packageName = event.getPackageName().toString();
            // A null or empty filter lets every package through; otherwise events from packages
            // not in the list are dropped.
            if (binder.getFilter() != null && !binder.getFilter().isEmpty() && !binder.getFilter().contains(packageName))
                return;
            switch (event.getEventType()) {
                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED: {
                    Parcelable parcelable = event.getParcelableData();
                    if (parcelable instanceof Notification) {
                        final Notification data = (Notification) parcelable;
                        // Extraction and onPosted run later on the main looper, using the final
                        // packageName and data captured from this event.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ParcelableNotification what = NotificationExtractor.
                                        extract(getApplicationContext(), packageName, data);
                                // Tag and id both come from the package name, so every
                                // notification from one package shares an id, and the removal
                                // built below carries that same id.
                                what.setAction(ParcelableNotification.ACTION_POSTED).
                                        setPackageName(packageName).setTag(packageName).
                                        setId(packageName.hashCode());
                                binder.onPosted(what);
                            }
                        });
                    }
                    break;
                }
                // Any click event in a filtered package counts as a removal. The removal carries
                // no content, only the action, package, tag and id, set the same way as for posts.
                case AccessibilityEvent.TYPE_VIEW_CLICKED: {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ParcelableNotification what = new ParcelableNotification().
                                    setAction(ParcelableNotification.ACTION_REMOVED).
                                    setPackageName(packageName).setTag(packageName).setId(packageName.hashCode());
                            binder.onRemoved(what);
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Gets new binder object. This method shouldn't return null.
     *
     * @return new binder object
     */
    public abstract NotificationBinder getBinder();
}
