/*
 * Inflates the trash layout into the given Dashdow on creation; every other callback keeps the
 * base listener's behavior.
 */
package com.dalnonix.dashdow.telegram.head;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;
import com.dalnonix.dashdow.telegram.R;

public class TelegramTrash extends DashdowListener {

	@Override
	public void onCreate(Dashdow dashdow) {
		dashdow.setContentView(R.layout.view_telegram_trash);
	}
}
