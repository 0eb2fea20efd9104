/*
 * Drives a floating head that shows a notification's picture with a count badge. onCreate must run
 * first, since it inflates the layout and caches the badge and image views that onUpdate and
 * onMove use. onUpdate restyles both views from stored preferences for each notification. onMove
 * keeps the badge on the side away from the screen edge, and onSnapEnd stores the head's position
 * under keys tied to its id.
 */
package com.dalnonix.dashdow.telegram.head;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.HeadListener;
import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.prefs.TelegramPreferences;
import com.dalnonix.notification.parcelable.ParcelableNotification;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.utils.DeviceUtils;
import com.dalnonix.view.CircleImageView;
import com.dalnonix.view.TypefaceTextView;

public class TelegramHead extends HeadListener {

	private TypefaceTextView badge;
	private CircleImageView image;
	private Preferences preferences;

	public TelegramHead(Context context) {
		preferences = new Preferences(context);
	}

	@Override
	public void onCreate(Dashdow dashdow) {
		dashdow.setContentView(R.layout.view_telegram_head);
		badge = (TypefaceTextView) dashdow.findViewById(R.id.badge);
		image = (CircleImageView) dashdow.findViewById(R.id.image);
	}

	@Override
	public boolean onUpdate(Dashdow dashdow, Parcelable data) {

		// Returns true for null or non-notification data, and false once a notification has been
		// drawn.
		if (data == null) return true;

		if (data instanceof ParcelableNotification) {
			ParcelableNotification notification = (ParcelableNotification) data;

			// A count of 0 is shown as 1: getNumber 5 gives "5", and 0 gives "1".
			if (notification.getNumber() != 0)
				badge.setText(String.valueOf(notification.getNumber()));
			else
				badge.setText(String.valueOf(1));
			badge.setVisibility(preferences.getBool(TelegramPreferences.PREF_BADGE, TelegramPreferences.VALUE_BADGE) ? View.VISIBLE : View.GONE);

			image.setBackgroundColor(preferences.getColor(TelegramPreferences.PREF_COLOR, R.color.telegram_theme_dark));
			image.setBorder(preferences.getDimension(TelegramPreferences.PREF_BORDER, R.dimen.telegram_head_border));
			// Falls back to the bundled icon, decoded from resources, when the notification
			// carries no image.
			image.setImageBitmap(notification.getImage() != null ?
					notification.getImage() :
					BitmapFactory.decodeResource(dashdow.getResources(), R.drawable.ic_telegram));

			return false;
		}

		return true;
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onMove(Dashdow dashdow, int x, int y) {
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) badge.getLayoutParams();
		// Passing 0 to addRule clears the opposite rule so only one alignment stays active; a head
		// on the left gets its badge on the right, and the reverse.
		if (dashdow.isOnLeft()) {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// START/END rules exist from API 17 and are swapped the same way as LEFT/RIGHT.
			if (DeviceUtils.hasJellyBeanMR1Api()) {
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			}
		} else {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (DeviceUtils.hasJellyBeanMR1Api()) {
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_START);
			}
		}
		badge.setLayoutParams(rlParams);
		return false;
	}

	@Override
	public boolean onSnapEnd(Dashdow dashdow) {
		// Keys join the pref name with the head id, so each head keeps its own saved position.
		preferences.save(TelegramPreferences.PREF_X + dashdow.id, dashdow.position.x);
		preferences.save(TelegramPreferences.PREF_Y + dashdow.id, dashdow.position.y);
		return false;
	}

	@Override
	public boolean onDestroy(Dashdow dashdow) {
		preferences = null;
		return false;
	}
}
