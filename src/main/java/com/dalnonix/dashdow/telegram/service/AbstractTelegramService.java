/*
 * Supplies HeadService with builders for the head, its popup, the trash target and the foreground
 * notification. The first three read size, position, alpha and the lock-screen flag from a
 * Preferences instance that lives from onCreate() to onDestroy(). Fallbacks come from
 * TelegramPreferences constants and dimension resources.
 */
package com.dalnonix.dashdow.telegram.service;

import android.graphics.Point;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;
import com.dalnonix.dashdow.service.HeadService;
import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.head.TelegramHead;
import com.dalnonix.dashdow.telegram.head.TelegramPopup;
import com.dalnonix.dashdow.telegram.head.TelegramTrash;
import com.dalnonix.dashdow.telegram.prefs.TelegramPreferences;
import com.dalnonix.dashdow.utils.Utils;
import com.dalnonix.prefs.Preferences;

/**
 * Floating head and popup windows manager
 *
 */
public abstract class AbstractTelegramService extends HeadService {
    private Preferences preferences;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate(), so it is already set if the superclass's startup calls
        // one of the build methods.
        this.preferences = new Preferences(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only after super.onDestroy(), so superclass teardown can still use it; a build
        // call after this point would throw NullPointerException.
        this.preferences = null;
    }

    /**
     * Builds move action
     *
     * @return builder of move action
     */
    @Override
    public Head.Builder buildHead(final int id) {
        // One value sets both width and height, so the head is square.
        int size = preferences.getDimension(TelegramPreferences.PREF_SIZE_HEAD, R.dimen.telegram_head_size);
        // The fallback position puts the head against the right edge and centres it vertically.
        // For a 1080-wide display, size 150 and centre Y 960, x = 1080 - 150 = 930 and y = 960 -
        // 75 = 885. Saved positions are keyed per head id.
        return new Head.Builder(getApplicationContext(), new TelegramHead(getApplicationContext())).
                setWidth(size).setHeight(size).
                setPosition(new Point(preferences.getInt(TelegramPreferences.PREF_X + id, Utils.getDisplayWidth(getApplicationContext()) - size),
                        preferences.getInt(TelegramPreferences.PREF_Y + id, Utils.getCenterY(getApplicationContext()) - size / 2))).
                setLockscreen(preferences.getBool(TelegramPreferences.PREF_LOCKSCREEN, TelegramPreferences.VALUE_LOCKSCREEN)).
                setAlpha(preferences.getFloat(TelegramPreferences.PREF_ALPHA, TelegramPreferences.VALUE_ALPHA)).
                setFeedback(0.8f).setSnap(true).setMoveable(true).setOffset(0.3f);
    }

    /**
     * Builds popup
     *
     * @return builder of popup
     */
    @Override
    public Popup.Builder buildPopup(final int id) {
        // Width and height wrap the content, but width is capped at 70% of the shorter display
        // side: a 1080x1920 display gives (int)(1080 * 0.7) = 756.
        return new Popup.Builder(getApplicationContext(), new TelegramPopup(getApplicationContext())).
                setWidth(WindowManager.LayoutParams.WRAP_CONTENT).
                setWidthMax((int) (Math.min(Utils.getDisplayWidth(getApplicationContext()), Utils.getDisplayHeight(getApplicationContext())) * 0.7)).
                setHeight(WindowManager.LayoutParams.WRAP_CONTENT).
                setLockscreen(preferences.getBool(TelegramPreferences.PREF_LOCKSCREEN, TelegramPreferences.VALUE_LOCKSCREEN)).
                setAlpha(preferences.getFloat(TelegramPreferences.PREF_ALPHA, TelegramPreferences.VALUE_ALPHA)).setFeedback(0.9f);
    }

    /**
     * Builds close action
     *
     * @return builder of close action
     */
    @Override
    public Trash.Builder buildTrash() {
        // The trash is 1.2 times the head size, truncated to int, so size 150 gives 180; the size
        // preference is read once per side.
        return new Trash.Builder(getApplicationContext(), new TelegramTrash()).
                setWidth((int) (preferences.getDimension(TelegramPreferences.PREF_SIZE_HEAD, R.dimen.telegram_head_size) * 1.2f)).
                setHeight((int) (preferences.getDimension(TelegramPreferences.PREF_SIZE_HEAD, R.dimen.telegram_head_size) * 1.2f)).
                setLockscreen(preferences.getBool(TelegramPreferences.PREF_LOCKSCREEN, TelegramPreferences.VALUE_LOCKSCREEN)).
                setDetector(0.7f);
    }

    /**
     * Builds notification for foreground mode
     *
     * @return builder of notification
     */
    @Override
    public NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
        // Fills in the caller's builder with the app name, a description, the theme colour and the
        // service icon, and returns that same builder.
        return builder.setContentTitle(getString(R.string.telegram_app_name)).
                setContentText(getString(R.string.telegram_notification_desc)).
                setColor(getResources().getColor(R.color.telegram_theme)).
                setSmallIcon(R.drawable.ic_service);
    }
}
