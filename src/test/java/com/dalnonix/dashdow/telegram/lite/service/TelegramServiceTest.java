/*
 * Exercises TelegramService, the floating head with its popup: each test builds a notification
 * through NotificationExtractor, sends it with AbstractTelegramService.show as the app does, then
 * starts the service with the recorded intent. Windows are read back from the window manager
 * shadow, with the head found by its badge id and the popup by its popup id, and touches are
 * dispatched straight to the head's root view. The controller is kept across requests so that
 * updates reach the same service instance; saved positions and settings go through Preferences.
 */
package com.dalnonix.dashdow.telegram.lite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.lite.Main;
import com.dalnonix.dashdow.telegram.service.AbstractTelegramService;
import com.dalnonix.dashdow.utils.Utils;
import com.dalnonix.notification.NotificationExtractor;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.prefs.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelegramServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = new Preferences(app);
    /**
     * Default head width in pixels; the expected positions in the tests are derived from it.
     */
    private final int size = app.getResources().getDimensionPixelSize(R.dimen.telegram_head_size);
    /**
     * Kept so that the head's image can be checked by identity.
     */
    private final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * Created on the first start and reused, so later requests reach the same service; set to null
     * so the next start builds a new instance after a stop.
     */
    private ServiceController<TelegramService> controller;

    /**
     * Inbox lines are added oldest first: Ann hi, Ann how are you, Bob yo; the large icon is set
     * so the head has an image.
     */
    private ParcelableNotification message(int number) {
        Notification notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Telegram").setNumber(number)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(app, Main.class), 0))
                .setStyle(new Notification.InboxStyle().addLine("Ann: hi").addLine("Ann: how are you").addLine("Bob: yo"))
                .build();
        notification.largeIcon = icon;
        return NotificationExtractor.extract(app, "org.telegram.messenger", notification);
    }

    /** Sends the request as the app does, and has the service started with it as the system would. */
    private void show(ParcelableNotification notification) {
        AbstractTelegramService.show(app, TelegramService.class, 0, notification);
        startWithRequest();
    }

    private void startWithRequest() {
        Intent request = shadowOf(app).getNextStartedService();
        // buildService with the first request, followed by create; after that every request goes
        // through startCommand with flags 0 and start id 1.
        if (controller == null) controller = Robolectric.buildService(TelegramService.class, request).create();
        controller.withIntent(request).startCommand(0, 1);
        // Idling lets windows added or updated by posted work appear before the checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every view currently added to the window manager, in the shadow's order.
     */
    private static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    private static View window(int id) {
        // The first window holding the id, or null if none; the head holds the badge and the popup
        // window holds the popup.
        for (View window : windows()) if (window.findViewById(id) != null) return window;
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static List<String> texts(View window) {
        ViewGroup popup = (ViewGroup) window.findViewById(R.id.popup);
        List<String> texts = new ArrayList<String>();
        // Assumes every direct child of the popup is a TextView.
        for (int i = 0; i < popup.getChildCount(); i++) texts.add(((TextView) popup.getChildAt(i)).getText().toString());
        return texts;
    }

    private static void touch(View window, int action, int x, int y) {
        // Down time, event time and metaState are 0; coordinates are passed as given.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starts at the head's window position, then moves halfway and then the rest, so the head sees
     * a drag in two steps.
     */
    private static void drag(View head, int dx, int dy) {
        int x = params(head).x, y = params(head).y;
        touch(head, MotionEvent.ACTION_DOWN, x, y);
        touch(head, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(head, MotionEvent.ACTION_MOVE, x + dx, y + dy);
    }

    @Test
    public void runsInTheForegroundWithItsNotification() {
        show(message(2));
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.telegram_app_name), foreground.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.telegram_notification_desc), foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getResources().getColor(R.color.telegram_theme), foreground.color);
        assertEquals(R.drawable.ic_service, foreground.getSmallIcon().getResId());
    }

    @Test
    public void showPutsTheHeadAndPopupOnScreenAndUpdatesThem() {
        show(message(3));
        View head = window(R.id.badge);
        assertEquals(size, params(head).width);
        // By default the head sits flush with the right edge and is vertically centred; e.g. a
        // width of 1080 and size 100 give x 980.
        assertEquals(Utils.getDisplayWidth(app) - size, params(head).x);
        assertEquals(Utils.getCenterY(app) - size / 2, params(head).y);
        assertTrue((params(head).flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("3", ((TextView) head.findViewById(R.id.badge)).getText().toString());
        assertEquals(View.VISIBLE, head.findViewById(R.id.badge).getVisibility());
        assertSame(icon, ((BitmapDrawable) ((ImageView) head.findViewById(R.id.image)).getDrawable()).getBitmap());
        View popup = window(R.id.popup);
        // Lines are shown newest first and grouped by sender: Bob then yo, then Ann then how are
        // you and hi.
        assertEquals(List.of("Bob", "yo", "Ann", "how are you", "hi"), texts(popup));

        // An update with count 0 must reuse the two existing windows and keep the same head, and
        // the test expects the badge to read 1.
        show(message(0));
        assertEquals(2, windows().size());
        assertSame(head, window(R.id.badge));
        assertEquals("1", ((TextView) head.findViewById(R.id.badge)).getText().toString());
    }

    @Test
    public void savedSettingsShapeTheHead() {
        // Saved before the first show so the new head picks them up: width 50 px, half opacity,
        // not shown over the lock screen, no badge.
        prefs.save("com.dalnonix.dashdow.telegram.SIZE_HEAD", 50);
        prefs.save("com.dalnonix.dashdow.telegram.ALPHA", 0.5f);
        prefs.save("com.dalnonix.dashdow.telegram.LOCKSCREEN", false);
        prefs.save("com.dalnonix.dashdow.telegram.BADGE", false);
        show(message(3));
        View head = window(R.id.badge);
        assertEquals(50, params(head).width);
        assertEquals(0.5f, params(head).alpha, 0f);
        assertEquals(0, params(head).flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        assertEquals(View.GONE, head.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void withoutAutoPopupATapOnTheHeadShowsAndHidesThePopup() {
        // With automatic popup off, the first show puts up only the head, and each tap, a down
        // then an up, toggles the popup.
        prefs.save("com.dalnonix.dashdow.telegram.popup.SHOW_POPUP_ON_DATA", false);
        show(message(3));
        View head = window(R.id.badge);
        assertNull(window(R.id.popup));
        touch(head, MotionEvent.ACTION_DOWN, 1, 1);
        touch(head, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(List.of("Bob", "yo", "Ann", "how are you", "hi"), texts(window(R.id.popup)));
        touch(head, MotionEvent.ACTION_DOWN, 1, 1);
        touch(head, MotionEvent.ACTION_UP, 1, 1);
        assertNull(window(R.id.popup));
    }

    @Test
    public void aTapOnThePopupOpensTheMessageAndClosesIt() {
        // Runs AsyncTasks inline so the popup's work finishes within the looper idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        show(message(3));
        window(R.id.popup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(window(R.id.popup));
        assertNotNull(window(R.id.badge));
    }

    @Test
    public void aDraggedHeadFlipsItsBadgeSnapsToTheSideAndKeepsItsPlace() {
        show(message(3));
        View head = window(R.id.badge);
        // Dragging left by half the display plus one head width carries the head past the middle;
        // the badge flips to the right side and the popup closes while two windows stay.
        drag(head, -Utils.getDisplayWidth(app) / 2 - size, 40);
        int y = params(head).y;
        RelativeLayout.LayoutParams badge = (RelativeLayout.LayoutParams) head.findViewById(R.id.badge).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, badge.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(0, badge.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertNull(window(R.id.popup));
        assertEquals(2, windows().size());
        touch(head, MotionEvent.ACTION_UP, 0, 0);
        // On release the head snaps left with 30% of it off screen, e.g. size 100 gives x -30;
        // this is saved as X0, while Y0 keeps the dragged y.
        assertEquals(-(int) (size * 0.3f), params(head).x);
        assertEquals(-(int) (size * 0.3f), prefs.getInt("com.dalnonix.dashdow.telegram.X0", 0));
        assertEquals(y, prefs.getInt("com.dalnonix.dashdow.telegram.Y0", 0));

        // A close request with the stop flag removes every window and stops the service; clearing
        // controller makes the next show build a new service, which must restore the saved x.
        AbstractTelegramService.close(app, TelegramService.class, 0, true);
        startWithRequest();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller = null;
        show(message(3));
        assertEquals(-(int) (size * 0.3f), params(window(R.id.badge)).x);
    }

    @Test
    public void aHeadDroppedOnTheTrashIsClosedWithItsPopup() {
        show(message(3));
        View head = window(R.id.badge);
        // The trash is 1.2 heads in size. The target centres the head horizontally and puts its
        // centre one trash height above the bottom: size 100 gives trash 120 and y = height - 180
        // + 60 - 50 = height - 170.
        int trash = (int) (size * 1.2f);
        int x = Utils.getCenterX(app) - size / 2, y = Utils.getDisplayHeight(app) - trash * 3 / 2 + trash / 2 - size / 2;
        drag(head, x - params(head).x, y - params(head).y);
        // Releasing over the trash removes both windows and stops the service.
        touch(head, MotionEvent.ACTION_UP, 0, 0);
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
