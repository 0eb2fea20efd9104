/*
 * Builds a popup that lists a notification's messages and sends the notification's content intent
 * when tapped. onUpdate clears the popup and refills it from the first usable text source, tried
 * in this order: Android 4.4 extras, Android 4.1 expanded texts, the deprecated texts when no
 * small texts exist, then the small texts. Title and message rows come from getTitleView and
 * getTextView, which style them from preferences. onClick later sends the content intent saved by
 * onUpdate from a background task, then closes the popup.
 */
package com.dalnonix.dashdow.telegram.head;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.PopupListener;
import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.prefs.TelegramPreferences;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.tools.keyguard.KeyguardUnlocker;
import com.dalnonix.utils.DeviceUtils;
import com.dalnonix.view.TypefaceTextView;

import java.util.Collections;
import java.util.List;

public class TelegramPopup extends PopupListener {

	private ViewGroup popup;
	private PendingIntent intent;

	private Preferences preferences;
	private LayoutInflater inflater;

	public TelegramPopup(Context context) {
		preferences = new Preferences(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void onCreate(Dashdow dashdow) {
		dashdow.setContentView(R.layout.view_telegram_popup);
		popup = (ViewGroup) dashdow.findViewById(R.id.popup);
		// MULTIPLY blends the stored theme color into the background drawable's own pixels.
		popup.getBackground().setColorFilter(preferences.getColor(TelegramPreferences.PREF_COLOR, R.color.telegram_theme_dark),
				PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public boolean onUpdate(Dashdow dashdow, Parcelable data) {

		if (data == null) return true;

		if (data instanceof ParcelableNotification) {

			ParcelableNotification notification = (ParcelableNotification) data;
			// Rows from the previous notification are dropped first, so the popup only shows the
			// latest one; this happens even if the method later returns without adding anything.
			popup.removeAllViews();

			if (DeviceUtils.hasKitKatApi() && notification.getExtras() != null && notification.getExtras().getTitle() != null
					&& notification.getExtras().getTextLines() != null) {

				// Use compact method on Android 4.4+

				String title = notification.getExtras().getTitle();
				// A title of "telegram" in any case marks a multi-chat summary: each line is split
				// at its first colon into sender and message, and substring(1) drops the character
				// after the colon, so "Ann: hi" yields sender "Ann" and message "hi".
				if (title.equalsIgnoreCase("telegram")) {
					String currentSender = "";
					// Lines are reversed in place before display, and consecutive lines from the
					// same sender share one sender row, e.g. Ann, Ann, Bob gives rows Ann, msg,
					// msg, Bob, msg.
					for (String singleMessage : getReverse(notification.getExtras().getTextLines())) {
						// A line with no colon, or with nothing after it, throws inside this try
						// and is skipped while the other lines are still shown.
						try {
							String[] headAndMessage = singleMessage.split(":", 2);
							String sender = headAndMessage[0];
							String message = headAndMessage[1].substring(1);

							if (sender.equals(currentSender)) {
								popup.addView(getTextView(popup, message));
							} else {
								currentSender = sender;
								popup.addView(getTitleView(popup, sender));
								popup.addView(getTextView(popup, message));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					popup.addView(getTitleView(popup, title));
					// Without text lines, the single message text is shown under the title.
					if (notification.getExtras().getTextLines() != null && !notification.getExtras().getTextLines().isEmpty()) {
						for (String singleMessage : getReverse(notification.getExtras().getTextLines())) {
							popup.addView(getTextView(popup, singleMessage));
						}
					} else {
						popup.addView(getTextView(popup, notification.getExtras().getMessageText()));
					}
				}

			} else if (DeviceUtils.hasJellyBeanApi() && notification.getBig() != null && notification.getBig().getTexts() != null
					&& !notification.getBig().getTexts().isEmpty()) {

				// Use expanded method on Android 4.1+

				String title = notification.getBig().getTexts().get(0);
				// The first expanded text is the title; it is removed from the list so it is not
				// shown again as a message.
				notification.getBig().getTexts().remove(0);
				if (title.equalsIgnoreCase("telegram")) {
					String currentSender = "";
					for (String message : getReverse(notification.getBig().getTexts())) {
						try {
							String[] headAndMessage = message.split(":", 2);
							String sender = headAndMessage[0];

							message = headAndMessage[1].substring(1);
							if (sender.equals(currentSender)) {
								popup.addView(getTextView(popup, message));
							} else {
								currentSender = sender;
								popup.addView(getTitleView(popup, sender));
								popup.addView(getTextView(popup, message));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					popup.addView(getTitleView(popup, title));
					for (String message : getReverse(notification.getBig().getTexts()))
						popup.addView(getTextView(popup, message));
				}

			} else if (notification.getSmall() == null || notification.getSmall().getTexts() == null ||
					notification.getSmall().getTexts().isEmpty()) {

				// Use deprecated method when no small texts are available

				if (notification.getDeprecated() == null || notification.getDeprecated().getTexts() == null ||
						notification.getDeprecated().getTexts().isEmpty()) {
					// With no text source at all, the notification is not drawn: the stored intent
					// and the popup's visibility stay as they were.
					return true;
				}

				String title = notification.getDeprecated().getTexts().get(0);
				notification.getDeprecated().getTexts().remove(0);

				try {
					if (title.equalsIgnoreCase("telegram")) {
						String currentSender = "";
						for (String message : getReverse(notification.getDeprecated().getTexts())) {
							try {
								String[] headAndMessage = message.split(":", 2);
								String sender = headAndMessage[0];
								message = headAndMessage[1].substring(1);
								if (sender.equals(currentSender)) {
									popup.addView(getTextView(popup, message));
								} else {
									currentSender = sender;
									popup.addView(getTitleView(popup, sender));
									popup.addView(getTextView(popup, message));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						popup.addView(getTitleView(popup, title));
						for (String message : getReverse(notification.getDeprecated().getTexts()))
							popup.addView(getTextView(popup, message));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				String title = notification.getSmall().getTexts().get(0);
				// Small texts give at most a title (index 0) and one message (index 1).
				String text = notification.getSmall().getTexts().size() > 1 ? notification.getSmall().getTexts().get(1) : null;
				if (title != null)
					popup.addView(getTitleView(popup, title));
				if (text != null)
					popup.addView(getTextView(popup, text));
			}

			// Kept for onClick, which sends whatever intent the latest drawn notification
			// supplied.
			intent = notification.getContentIntent();

			if (preferences.getBool(TelegramPreferences.PREF_POPUP_ON_DATA, TelegramPreferences.VALUE_POPUP_ON_DATA))
				dashdow.show();

			return false;
		}

		return true;
	}

	@Override
	public boolean onClick(final Dashdow dashdow) {
		// Unlocking and sending run off the UI thread; onPostExecute then closes the popup on the
		// UI thread even when either step throws, since the exception is caught first.
		new AsyncTask<Dashdow, Dashdow, Dashdow>() {
			@Override
			protected Dashdow doInBackground(Dashdow... params) {
				try {
					if (preferences.getBool(TelegramPreferences.PREF_UNLOCK, TelegramPreferences.VALUE_UNLOCK))
						KeyguardUnlocker.unlock(params[0].getContext());
					intent.send();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params[0];
			}

			@Override
			protected void onPostExecute(Dashdow result) {
				result.close();
			}
		}.execute(dashdow);
		return false;
	}

	@Override
	public boolean onDestroy(Dashdow dashdow) {
		popup = null;
		intent = null;
		preferences = null;
		inflater = null;
		return false;
	}

	/**
	 * Inflates without attaching to the parent so the caller decides where to add the row, and
	 * returns the text view found inside the inflated layout; the size is in sp from preferences
	 * and the color comes from the font color pref.
	 */
	private View getTitleView(ViewGroup parent, String title) {
		View titleLayout = inflater.inflate(R.layout.view_telegram_popup_title, parent, false);
		TypefaceTextView titleView = (TypefaceTextView) titleLayout.findViewById(R.id.title);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				preferences.getFontSize(TelegramPreferences.PREF_SIZE_TITLE, R.dimen.telegram_title_font_size_default));
		titleView.setTextColor(preferences.getColor(TelegramPreferences.PREF_COLOR_FONT, R.color.text_light));
		return titleView;
	}

	/**
	 * Works like getTitleView but uses the message layout and the text font size pref.
	 */
	private View getTextView(ViewGroup parent, String text) {
		View textLayout = inflater.inflate(R.layout.view_telegram_popup_text, parent, false);
		TypefaceTextView textView = (TypefaceTextView) textLayout.findViewById(R.id.text);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				preferences.getFontSize(TelegramPreferences.PREF_SIZE_TEXT, R.dimen.telegram_text_font_size_default));
		textView.setTextColor(preferences.getColor(TelegramPreferences.PREF_COLOR_FONT, R.color.text_light));
		return textView;
	}

	/**
	 * Reverses the given list in place and returns that same list; null is returned as null.
	 */
	private List<String> getReverse(List<String> list) {
		if (list == null) return null;
		Collections.reverse(list);
		return list;
	}
}
