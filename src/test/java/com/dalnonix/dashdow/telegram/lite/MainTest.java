/*
 * Drives the Main activity under Robolectric and checks its settings screen end to end: the themed
 * bars and single tab, rows that reflect whether the capture services run, toggles saved in
 * Preferences, the test notification feeding back into the listener service, the store link, and
 * the style page previewing and saving each setting. JUnit builds a new instance per test, so each
 * test starts from its own freshly set-up activity. Service state comes from the ActivityManager
 * shadow, which run fills, and rows re-read it only when the activity is paused and resumed.
 */
package com.dalnonix.dashdow.telegram.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnonix.dashdow.service.HeadService;
import com.dalnonix.dashdow.telegram.fragments.AbstractStyle;
import com.dalnonix.dashdow.telegram.lite.service.TelegramAccessibilityService;
import com.dalnonix.dashdow.telegram.lite.service.TelegramNotificationService;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.utils.TypefaceUtils;
import com.dalnonix.view.SettingsCheckBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist before any test body runs.
     */
    private final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    private final Main main = controller.get();

    /**
     * Resolves a colour resource to the ARGB int that text colours and drawables are compared
     * against.
     */
    private int color(int res) {
        return main.getResources().getColor(res);
    }

    @Test
    public void opensWithThemedBarsAndTheGeneralTab() {
        assertEquals(main.getString(R.string.telegram_app_name), main.getActionBar().getTitle());
        // The framework's action bar container is found by its internal id name, and its
        // background is read from the private field mBackground by reflection; the cast assumes
        // the bar was given a plain colour.
        assertEquals(color(R.color.telegram_theme), ((ColorDrawable) ReflectionHelpers.getField(
                main.findViewById(main.getResources().getIdentifier("action_bar_container", "id", "android")), "mBackground")).getColor());
        assertEquals(color(R.color.telegram_theme_dark), main.getWindow().getStatusBarColor());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Exactly one page is expected, titled GENERAL in capitals.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("GENERAL", pager.getAdapter().getPageTitle(0));
        PagerTitleStrip strip = (PagerTitleStrip) main.findViewById(R.id.title);
        // Child 1 of the strip is its current-title TextView (previous, current, next); assertSame
        // needs TypefaceUtils to hand back one shared Typeface instance.
        assertSame(TypefaceUtils.get(main, "roboto-medium"), ((TextView) strip.getChildAt(1)).getTypeface());
        assertNotNull(main.findViewById(R.id.autopopup));
    }

    @Test
    public void notificationAccessRowFollowsTheListenerAndAnnouncesItOnce() {
        SettingsCheckBoxView row = (SettingsCheckBoxView) main.findViewById(R.id.notification_access);
        // With no service reported running, the row starts unchecked and in the error colour.
        assertFalse(row.isChecked());
        assertEquals(color(R.color.error), row.getCurrentTextColor());

        // A click does not toggle the box; it only opens the system's notification listener
        // settings, so the row stays unchecked.
        row.performClick();
        assertFalse(row.isChecked());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());

        // Marking the listener service as running changes nothing until the pause and resume make
        // Main check again.
        run(TelegramNotificationService.class);
        controller.pause().resume();
        assertTrue(row.isChecked());
        assertEquals(color(R.color.text_dark), row.getCurrentTextColor());
        assertEquals(main.getString(R.string.telegram_setting_notification_activated_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Clearing the shadow's last dialog and resuming again with the service still running must
        // show nothing, which proves the activation dialog appears only once.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void accessibilityRowIsHiddenFromJellyBeanMR2AndFollowsItsServiceBefore() {
        SettingsCheckBoxView row = (SettingsCheckBoxView) main.findViewById(R.id.notification_accessibility);
        // On the test's default SDK the row is hidden, yet a click still opens the accessibility
        // settings.
        assertEquals(View.GONE, row.getVisibility());
        row.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered through reflection so that resume takes the path for versions before
        // JELLY_BEAN_MR2; the finally block puts it back even if an assertion fails, so the faked
        // value never outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
        try {
            controller.pause().resume();
            assertFalse(row.isChecked());
            assertEquals(color(R.color.error), row.getCurrentTextColor());
            run(TelegramAccessibilityService.class);
            controller.pause().resume();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // These checks read state set while the SDK was faked and need no faked value.
        assertTrue(row.isChecked());
        assertEquals(color(R.color.text_dark), row.getCurrentTextColor());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Replaces the shadow's running-service list with a single entry, so only the given service
     * appears running and a service from an earlier call no longer does.
     */
    private void run(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(main, service);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void togglesStartOnAreSavedAndRestored() {
        Preferences prefs = new Preferences(main);
        int[] rows = {R.id.autopopup, R.id.lockscreen, R.id.unlock};
        // Keys pair with rows by index.
        String[] keys = {"com.dalnonix.dashdow.telegram.popup.SHOW_POPUP_ON_DATA",
                "com.dalnonix.dashdow.telegram.LOCKSCREEN", "com.dalnonix.dashdow.telegram.popup.UNLOCK"};
        for (int i = 0; i < rows.length; i++) {
            SettingsCheckBoxView row = (SettingsCheckBoxView) main.findViewById(rows[i]);
            // Every toggle starts checked; one click must store false at once, and reading with a
            // default of true makes an absent key fail.
            assertTrue(row.isChecked());
            row.performClick();
            assertFalse(prefs.getBool(keys[i], true));
        }
        // A second activity reading the same preferences must show all three rows unchecked.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        for (int row : rows) assertFalse(((SettingsCheckBoxView) again.findViewById(row)).isChecked());
    }

    @Test
    public void testRowPostsAnInboxNotificationThatOpensMainAndIsCaught() {
        main.findViewById(R.id.test).performClick();
        // Looks up the notification the test row posted under id 7; if none was posted this is
        // null and the next line throws.
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals(1, notification.number);
        assertEquals("Telegram", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Rachel: Hi! This is a test message \ud83d\ude22",
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        // getSavedIntent returns the Intent wrapped in the content PendingIntent, which must
        // target Main.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), opened.getComponent().getClassName());

        // The posted notification is fed back to the listener with the app's own package name as
        // package and op package, so the listener must accept the app's own test notifications.
        Robolectric.buildService(TelegramNotificationService.class).create().get().onNotificationPosted(new StatusBarNotification(
                main.getPackageName(), main.getPackageName(), 7, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        // Idling runs work the listener posted, so the start of HeadService is recorded before it
        // is read.
        ShadowLooper.idleMainLooper();
        ParcelableNotification caught = shadowOf(main.getApplication()).getNextStartedService().getParcelableExtra(HeadService.EXTRA_DATA);
        // The first inbox line must survive extraction into the parcelable unchanged.
        assertEquals(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0], caught.getExtras().getTextLines().get(0));
    }

    @Test
    public void moreRowSearchesTheStore() {
        main.findViewById(R.id.more).performClick();
        // Expects a market: search URI filtered by publisher.
        assertEquals("market://search?q=pub:ExampleDeveloper", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * An empty concrete subclass lets the test host the abstract style page; it is public and
     * static so the fragment manager can instantiate it through its no-argument constructor.
     */
    public static class Style extends AbstractStyle {
    }

    @Test
    public void stylePageSavesEachSettingAndPreviewsIt() {
        // executePendingTransactions commits at once so getView is not null, and idling then runs
        // work the page posted.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Style(), "style").commit();
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        View root = main.getSupportFragmentManager().findFragmentByTag("style").getView();
        Preferences prefs = new Preferences(main);

        View head = root.findViewById(R.id.head_preview);
        // The size seek bar counts from this minimum, so progress equals the saved size minus
        // headMin.
        int headMin = main.getResources().getDimensionPixelSize(R.dimen.telegram_head_size_min);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.telegram_head_size), head.getLayoutParams().width);
        // One step to the right through the user path must save the new width and grow the preview
        // beyond the default.
        userMoves(root, R.id.size_dashdow);
        assertEquals(head.getLayoutParams().width, prefs.getInt("com.dalnonix.dashdow.telegram.SIZE_HEAD", 0));
        assertTrue(head.getLayoutParams().width > main.getResources().getDimensionPixelSize(R.dimen.telegram_head_size));

        userMoves(root, R.id.size_border);
        // One border step saves the default border plus one pixel.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.telegram_head_border) + 1,
                prefs.getInt("com.dalnonix.dashdow.telegram.BORDER", 0));
        userMoves(root, R.id.font_size_title);
        // One title-size step from its starting value lands on 17.
        assertEquals(17, prefs.getInt("com.dalnonix.dashdow.telegram.popup.SIZE_TITLE", 0));

        ((SettingsCheckBoxView) root.findViewById(R.id.badge_visibility)).performClick();
        // Unchecking the badge saves false and hides the badge in the preview head.
        assertFalse(prefs.getBool("com.dalnonix.dashdow.telegram.BADGE", true));
        assertEquals(View.GONE, head.findViewById(R.id.badge).getVisibility());

        ((SettingsCheckBoxView) root.findViewById(R.id.font_color)).performClick();
        // Toggling the font colour stores the resolved text_dark colour, not the resource id.
        assertEquals(color(R.color.text_dark), prefs.getInt("com.dalnonix.dashdow.telegram.popup.COLOR_FONT", 0));

        // Child 0 of the colour row is its label and child 1 the swatch strip; the second swatch
        // gives the second colour.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) root.findViewById(R.id.color)).getChildAt(1);
        swatches.getChildAt(1).performClick();
        assertEquals(0xFF2E7D32, prefs.getInt("com.dalnonix.dashdow.telegram.COLOR", 0));

        // A fresh activity and style page must restore the saved settings: progress equals the
        // saved size minus headMin, and the badge stays hidden.
        Main again = Robolectric.buildActivity(Main.class).setup().get();
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Style(), "style").commit();
        again.getSupportFragmentManager().executePendingTransactions();
        View restored = again.getSupportFragmentManager().findFragmentByTag("style").getView();
        assertEquals(prefs.getInt("com.dalnonix.dashdow.telegram.SIZE_HEAD", 0) - headMin, seekBar(restored, R.id.size_dashdow).getProgress());
        assertEquals(View.GONE, restored.findViewById(R.id.head_preview).findViewById(R.id.badge).getVisibility());
    }

    /**
     * Relies on a seek bar row holding its label at child 0 and the SeekBar at child 1.
     */
    private static SeekBar seekBar(View root, int id) {
        return (SeekBar) ((ViewGroup) root.findViewById(id)).getChildAt(1);
    }

    /**
     * An increment of 1 makes one DPAD_RIGHT move progress by exactly one, and going through
     * onKeyDown reports the change as coming from the user, as a drag would.
     */
    private static void userMoves(View root, int id) {
        SeekBar bar = seekBar(root, id);
        bar.setKeyProgressIncrement(1);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }
}
