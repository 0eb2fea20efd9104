/*
 * Checks the capture path: the notification listener and accessibility services must turn
 * notifications from the messenger package into show or close requests to TelegramService,
 * NotificationExtractor must filter texts, ParcelableNotification must survive a Parcel, and
 * KeyguardUnlocker must release the keyguard only for a while. The helper notification builds an
 * inbox-style notification, posted wraps it as the listener receives it, and request reads what
 * the services sent.
 */
package com.dalnonix.dashdow.telegram.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.dalnonix.dashdow.service.HeadService;
import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.notification.NotificationExtractor;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.tools.keyguard.KeyguardUnlocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * The only package the tests expect to be captured; notifications from any other package are
     * dropped.
     */
    private static final String MESSENGER = "org.telegram.messenger";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * number becomes the notification count and each line one inbox line, in order; the title is
     * fixed.
     */
    private Notification notification(int number, int priority, String... lines) {
        Notification.InboxStyle style = new Notification.InboxStyle();
        for (String line : lines) style.addLine(line);
        return new Notification.Builder(app).setSmallIcon(R.drawable.ic_notification).setContentTitle("Telegram")
                .setNumber(number).setPriority(priority).setStyle(style).build();
    }

    /**
     * Wraps the notification as posted with id 1, tag "tag", uid and pid 0 and post time 0 for the
     * current user.
     */
    private static StatusBarNotification posted(String packageName, Notification notification) {
        return new StatusBarNotification(packageName, packageName, 1, "tag", 0, 0, notification,
                Process.myUserHandle(), null, 0);
    }

    /** The request sent to TelegramService since the last call, or null. */
    private Intent request() {
        // Idles first so that service starts posted by the services are recorded; each call
        // consumes one started intent, so repeated calls return later requests and then null.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            assertEquals(TelegramService.class.getName(), intent.getComponent().getClassName());
            // Every request must target TelegramService with id 0; the default of -1 would show
            // the extra was absent.
            assertEquals(0, intent.getIntExtra(HeadService.EXTRA_ID, -1));
        }
        return intent;
    }

    @Test
    public void listenerShowsAMessengerNotificationAndClosesItOnRemoval() {
        TelegramNotificationService service = Robolectric.buildService(TelegramNotificationService.class).create().get();
        StatusBarNotification sbn = posted(MESSENGER, notification(2, Notification.PRIORITY_DEFAULT, "Ann: hi", "Bob: yo"));
        service.onNotificationPosted(sbn);
        Intent show = request();
        assertEquals(HeadService.ACTION_SHOW, show.getAction());
        ParcelableNotification shown = show.getParcelableExtra(HeadService.EXTRA_DATA);
        // The count of 2 and both lines must reach the show request in order, together with the
        // source package.
        assertEquals(2, shown.getNumber());
        assertEquals(Arrays.asList("Ann: hi", "Bob: yo"), shown.getExtras().getTextLines());
        assertEquals(MESSENGER, shown.getPackageName());

        // Removing the same notification must send a close request whose stop flag is true.
        service.onNotificationRemoved(sbn);
        Intent close = request();
        assertEquals(HeadService.ACTION_CLOSE, close.getAction());
        assertTrue(close.getBooleanExtra(HeadService.EXTRA_STOP, false));
    }

    @Test
    public void listenerDropsOtherPackagesMinimumPriorityAndZeroCounts() {
        TelegramNotificationService service = Robolectric.buildService(TelegramNotificationService.class).create().get();
        // Each of the three posts fails one check: a foreign package, PRIORITY_MIN, or a count of
        // 0.
        service.onNotificationPosted(posted("com.example.other", notification(2, Notification.PRIORITY_DEFAULT, "Ann: hi")));
        service.onNotificationPosted(posted(MESSENGER, notification(2, Notification.PRIORITY_MIN, "Ann: hi")));
        service.onNotificationPosted(posted(MESSENGER, notification(0, Notification.PRIORITY_DEFAULT, "Ann: hi")));
        // A single null request proves none of the three started the service, since any start
        // would have been queued.
        assertNull(request());
    }

    @Test
    public void binderDropsEllipsisOnlyBigTexts() {
        TelegramNotificationService service = Robolectric.buildService(TelegramNotificationService.class).create().get();
        // A line made only of an ellipsis stays in the text lines but must not appear in the big
        // view's texts, while real lines do.
        service.onNotificationPosted(posted(MESSENGER, notification(1, Notification.PRIORITY_DEFAULT, "Ann: hi", "\u2026")));
        ParcelableNotification shown = request().getParcelableExtra(HeadService.EXTRA_DATA);
        assertTrue(shown.getExtras().getTextLines().contains("\u2026"));
        assertTrue(shown.getBig().getTexts().contains("Ann: hi"));
        assertFalse(shown.getBig().getTexts().contains("\u2026"));
    }

    @Test
    public void accessibilityShowsANotificationEventAndClosesOnAClick() {
        TelegramAccessibilityService service = Robolectric.buildService(TelegramAccessibilityService.class).create().get();
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.other");
        event.setParcelableData(notification(3, Notification.PRIORITY_DEFAULT, "Ann: hi"));
        service.onAccessibilityEvent(event);
        // The same event from another package is ignored.
        assertNull(request());

        event.setPackageName(MESSENGER);
        service.onAccessibilityEvent(event);
        ParcelableNotification shown = request().getParcelableExtra(HeadService.EXTRA_DATA);
        assertEquals(3, shown.getNumber());
        // From the messenger the count arrives, and the tag is set to the package name.
        assertEquals(MESSENGER, shown.getTag());

        AccessibilityEvent click = new AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        click.setPackageName(MESSENGER);
        // A click event from the messenger sends a close request.
        service.onAccessibilityEvent(click);
        assertEquals(HeadService.ACTION_CLOSE, request().getAction());
    }

    @Test
    public void extractorReadsViewTextsWithoutClockTimesOrClickableViews() {
        // simple_list_item_2 holds two text views, text1 and text2.
        RemoteViews views = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_2);
        views.setTextViewText(android.R.id.text1, "Ann: hi");
        // A clock-like time in text2 is left out of the extracted texts.
        views.setTextViewText(android.R.id.text2, "12:30 PM");
        assertEquals(Arrays.asList("Ann: hi"), NotificationExtractor.extract(views, app).getTexts());

        views.setTextViewText(android.R.id.text2, "Bob: yo");
        // Once text1 has a click intent its text is left out, leaving only text2.
        views.setOnClickPendingIntent(android.R.id.text1, PendingIntent.getActivity(app, 0, new Intent(), 0));
        assertEquals(Arrays.asList("Bob: yo"), NotificationExtractor.extract(views, app).getTexts());
    }

    @Test
    public void parcelableNotificationSurvivesAParcelWithItsImage() {
        Notification source = notification(2, Notification.PRIORITY_DEFAULT, "Ann: hi");
        // A 4x4 bitmap and a content intent give the parcel an image and a PendingIntent to carry.
        source.largeIcon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        source.contentIntent = PendingIntent.getActivity(app, 0, new Intent(), 0);
        ParcelableNotification before = NotificationExtractor.extract(app, MESSENGER, source).setId(5).setTag("tag");
        Parcel parcel = Parcel.obtain();
        before.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        ParcelableNotification after = ParcelableNotification.CREATOR.createFromParcel(parcel);
        assertEquals(5, after.getId());
        assertEquals("tag", after.getTag());
        assertEquals(2, after.getNumber());
        assertEquals(before.getExtras().getTextLines(), after.getExtras().getTextLines());
        assertEquals(before.getExtras().getTitle(), after.getExtras().getTitle());
        assertEquals(before.getSmall().getTexts(), after.getSmall().getTexts());
        assertEquals(source.contentIntent, after.getContentIntent());
        // The test expects the very same Bitmap instance back, not an equal copy.
        assertSame(source.largeIcon, after.getImage());
    }

    @Test
    public void unlockHoldsTheKeyguardOffUntilTheScreenGoesOffOrTheUnlockerIsDestroyed() {
        // The lock is read from KeyguardUnlocker's private static field lock; the test expects
        // unlock to disable it until a screen-off broadcast, delivered by idling the main looper,
        // enables it again.
        KeyguardUnlocker unlocker = new KeyguardUnlocker(app);
        KeyguardUnlocker.unlock(app);
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getStaticField(KeyguardUnlocker.class, "lock");
        assertFalse(shadowOf(lock).isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(lock).isEnabled());

        // A second unlock disables it again, and destroy on the instance created first must enable
        // it again.
        KeyguardUnlocker.unlock(app);
        assertFalse(shadowOf(lock).isEnabled());
        unlocker.destroy();
        assertTrue(shadowOf(lock).isEnabled());
    }
}
