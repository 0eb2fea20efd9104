/*
 * Settings page for the Telegram module that shows whether the app's notification service is
 * running, links to the system screens that enable it, and binds three checkboxes to stored
 * preferences. onCreateView wires each row's listener. onResume refreshes every row from the
 * running-service list and from Preferences. The created flag lets onResume tell when the service
 * has just been turned on. Subclasses supply the service classes to look for and the activity that
 * the test notification opens.
 */
package com.dalnonix.dashdow.telegram.fragments;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dalnonix.dashdow.telegram.AbstractMain;
import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.prefs.TelegramPreferences;
import com.dalnonix.dialog.AcceptDialog;
import com.dalnonix.notification.NotificationAccessibilityService;
import com.dalnonix.notification.NotificationService;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.utils.DeviceUtils;
import com.dalnonix.view.SettingsCheckBoxView;
import com.dalnonix.view.SettingsView;

@SuppressWarnings({"deprecation", "unchecked"})
public abstract class AbstractGeneral extends Fragment {

    // A fixed id, so each tap on the test row replaces the previous test notification instead of
    // adding another.
    private static final int                      NOTIFICATION_ID = 7;

    private NotificationManager   notificationManager;
    private SettingsCheckBoxView  notificationAccess;
    private SettingsCheckBoxView  notificationAccessibility;
    private SettingsCheckBoxView  autoPopup;
    private SettingsCheckBoxView  lockscreen;
    private SettingsCheckBoxView  unlock;
    private SettingsView          test;
    private SettingsView          more;

    private Preferences           prefs;

    // Stays false until the first onResume finishes, so the "service activated" dialog cannot
    // appear when the page is first shown.
    private boolean               created;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new Preferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_telegram_general, container, false);

        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationAccess = (SettingsCheckBoxView) root.findViewById(R.id.notification_access);
        // Starts unactivated. Its checked state and text colour come from onResume, and a tap only
        // opens the system screen where access is granted.
        notificationAccess.setActivated(false);
        notificationAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });

        notificationAccessibility = (SettingsCheckBoxView) root.findViewById(R.id.notification_accessibility);
        notificationAccessibility.setActivated(false);
        notificationAccessibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });

        // Only one access row stays visible: the listener row when hasJellyBeanMR2Api is true,
        // otherwise the accessibility row. onResume branches on the same check, so it updates the
        // row that is visible.
        if (DeviceUtils.hasJellyBeanMR2Api()) notificationAccessibility.setVisibility(View.GONE);
        else notificationAccess.setVisibility(View.GONE);

        autoPopup = (SettingsCheckBoxView) root.findViewById(R.id.autopopup);
        // Each of the three checkboxes writes its state straight to Preferences on every change.
        // onResume sets them back from the same keys, with the TelegramPreferences defaults when
        // nothing is stored.
        autoPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.save(TelegramPreferences.PREF_POPUP_ON_DATA, isChecked);
            }
        });

        lockscreen = (SettingsCheckBoxView) root.findViewById(R.id.lockscreen);
        lockscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.save(TelegramPreferences.PREF_LOCKSCREEN, isChecked);
            }
        });

        unlock = (SettingsCheckBoxView) root.findViewById(R.id.unlock);
        unlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.save(TelegramPreferences.PREF_UNLOCK, isChecked);
            }
        });

        test = (SettingsView) root.findViewById(R.id.test);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a sample inbox-style notification entirely from resources. The expanded
                // view shows a sender title, a summary line and one message line.
                NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(getString(R.string.telegram_notification_title))
                        .setContentText(getString(R.string.telegram_notification_ticker));

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_rachel_dalnonix));
                inboxStyle.setBigContentTitle(getString(R.string.telegram_notification_sender));
                inboxStyle.setSummaryText(getString(R.string.telegram_notification_count));
                inboxStyle.addLine(getString(R.string.telegram_notification_content) + " \ud83d\ude22");
                mBuilder.setStyle(inboxStyle);

                // The back stack is built from the parent chain declared for getMain(), so leaving
                // the opened activity goes through those parents.
                Intent resultIntent = new Intent(getActivity(), getMain());
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
                stackBuilder.addParentStack(getMain());
                stackBuilder.addNextIntent(resultIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
                // its extras on each tap.
                PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    );
                mBuilder.setContentIntent(resultPendingIntent);

                Notification notification = mBuilder.build();
                notification.number = 1;

                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        });

        more = (SettingsView) root.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a store search through an ACTION_VIEW intent with a market URI.
                startActivity(new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://search?q=pub:ExampleDeveloper")));
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A running service means access is granted. The box is then checked and its text uses the
        // normal colour; otherwise the text turns to the error colour.
        if (DeviceUtils.hasJellyBeanMR2Api()) {
            boolean serviceRun = isRun(getNotificationServiceClass());
            // The dialog appears only on a later resume, when the box was unchecked last time and
            // the service now runs, for example after the user comes back from the system settings
            // having enabled access.
            if (created && !notificationAccess.isChecked() && serviceRun)
                new AcceptDialog(getActivity())
                    .setColor(getResources().getColor(R.color.telegram_theme))
                    .setTitle(getString(R.string.telegram_setting_notification_activated_text))
                    .setText(getString(R.string.telegram_setting_notification_activated_subtext))
                    .show();

            notificationAccess.setChecked(serviceRun, false);
            if (serviceRun)
                notificationAccess.setTextColor(getResources().getColor(R.color.text_dark));
            else
                notificationAccess.setTextColor(getResources().getColor(R.color.error));

        } else {

            boolean serviceRun = isRun(getAccessibilityServiceClass());
            if (created && !notificationAccessibility.isChecked() && serviceRun)
                new AcceptDialog(getActivity())
                    .setColor(getResources().getColor(R.color.telegram_theme))
                    .setTitle(getString(R.string.telegram_setting_notification_activated_text))
                    .setText(getString(R.string.telegram_setting_notification_activated_subtext))
                    .show();

            notificationAccessibility.setChecked(serviceRun, false);
            if (serviceRun)
                notificationAccessibility.setTextColor(getResources().getColor(R.color.text_dark));
            else
                notificationAccessibility.setTextColor(getResources().getColor(R.color.error));
        }

        // These are reloaded on every resume, so values stored under these keys show again
        // whenever the page returns.
        autoPopup.setChecked(prefs.getBool(TelegramPreferences.PREF_POPUP_ON_DATA, TelegramPreferences.VALUE_POPUP_ON_DATA), false);
        lockscreen.setChecked(prefs.getBool(TelegramPreferences.PREF_LOCKSCREEN, TelegramPreferences.VALUE_LOCKSCREEN), false);
        unlock.setChecked(prefs.getBool(TelegramPreferences.PREF_UNLOCK, TelegramPreferences.VALUE_UNLOCK), false);

        // Set last, so the first resume never shows the dialog above.
        created = true;
    }

    // True if a service of the given class is currently running
    private boolean isRun(Class serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity()
            .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for all running services (limit Integer.MAX_VALUE) and matches by exact fully
        // qualified class name only, so a subclass of serviceClass would not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        // Also reached when the returned list is empty.
        return false;
    }

    // The service checked on the branch where hasJellyBeanMR2Api is true.
    public abstract Class<? extends NotificationService>             getNotificationServiceClass();
    // The service checked on the other branch.
    public abstract Class<? extends NotificationAccessibilityService> getAccessibilityServiceClass();
    // The activity opened by the test notification, which is also the base of its back stack.
    public abstract Class<? extends AbstractMain>                     getMain();
}
