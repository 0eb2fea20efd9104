/*
 * Turns posted notifications into floating-head requests. onPosted drops notifications whose
 * number is 0, strips matching one-character texts from the big view's text list, then asks the
 * subclass's service to show head 0; onRemoved closes head 0. A KeyguardUnlocker is created with
 * the binder and released in destroy(). Subclasses supply the service class and, through
 * NotificationBinder, the package filter.
 */
package com.dalnonix.dashdow.telegram.service;

import android.content.Context;

import com.dalnonix.notification.NotificationBinder;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.tools.keyguard.KeyguardUnlocker;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Notifications manager
 *
 */
public abstract class AbstractTelegramBinder extends NotificationBinder {
    public static final String TAG = "TelegramBinder";
    private KeyguardUnlocker unlocker;

    /**
     * Constructs binder with provided context.
     *
     * @param context of the application
     */
    public AbstractTelegramBinder(Context context) {
        super(context);
        this.unlocker = new KeyguardUnlocker(context);
    }

    /**
     * Prepares to be removed
     */
    @Override
    public void destroy() {
        super.destroy();
        // The superclass is torn down first, then the unlocker created in the constructor is
        // released.
        this.unlocker.destroy();
    }

    @Override
    public void onPosted(ParcelableNotification what) {
        if (isUseful(what)) {
            filterBytes(what);
            // Every shown notification uses id 0, the same id onRemoved passes to close, so a
            // removal always targets the head shown here.
            AbstractTelegramService.show(getContext(), getService(), 0, what);
        }
    }

    @Override
    public void onRemoved(ParcelableNotification what) {
        AbstractTelegramService.close(getContext(), getService(), 0, true);
    }

    /**
     * Removes ellipsis-only texts from the big notification texts
     *
     * @param what notification to filter
     */
    private void filterBytes(ParcelableNotification what) {
        if (what.getBig() != null && what.getBig().getTexts() != null) {
            Iterator<String> itr = what.getBig().getTexts().iterator();
            while (itr.hasNext()) {
                String text = itr.next();
                // Only one-character strings are checked; a single char encodes to three UTF-8
                // bytes only for code points U+0800 to U+FFFF. It is removed only if those bytes
                // equal the array below, and itr.remove() edits the big text list in place.
                if (text.length() == 1) {
                    try {
                        byte[] bytes = text.getBytes("UTF-8");
                        byte[] ellipsis = {(byte) 0xe2, (byte) 0x80, (byte) 0xa6};
                        if (Arrays.equals(bytes, ellipsis)) {
                            itr.remove();
                        }
                    } catch (UnsupportedEncodingException exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Check for useful notification. Useful if its number is not zero.
     *
     * @param what notification to check
     */
    private boolean isUseful(ParcelableNotification what) {
        // Notification.number defaults to 0, so a notification that sets no count is ignored,
        // while a count of 3 passes.
        return what.getNumber() != 0;
    }

    public abstract Class<? extends AbstractTelegramService> getService();
}
