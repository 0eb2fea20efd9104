/*
 * Holds the preference keys for the floating head, popup and trash, plus fallback values for some
 * of them; AbstractTelegramService reads them through Preferences.
 */
package com.dalnonix.dashdow.telegram.prefs;

public class TelegramPreferences {
    /**
     * PREF_X and PREF_Y are prefixes: the head id is appended, so id 0 reads
     * "com.dalnonix.dashdow.telegram.X0", and each head keeps its own saved position.
     */
    public static final String PREF_X = "com.dalnonix.dashdow.telegram.X";
    public static final String PREF_Y = "com.dalnonix.dashdow.telegram.Y";
    public static final String PREF_SIZE_HEAD = "com.dalnonix.dashdow.telegram.SIZE_HEAD";
    public static final String PREF_SIZE_TITLE = "com.dalnonix.dashdow.telegram.popup.SIZE_TITLE";
    public static final String PREF_SIZE_TEXT = "com.dalnonix.dashdow.telegram.popup.SIZE_TEXT";
    public static final String PREF_COLOR = "com.dalnonix.dashdow.telegram.COLOR";
    public static final String PREF_COLOR_FONT = "com.dalnonix.dashdow.telegram.popup.COLOR_FONT";
    public static final String PREF_BORDER = "com.dalnonix.dashdow.telegram.BORDER";
    public static final String PREF_ALPHA = "com.dalnonix.dashdow.telegram.ALPHA"; // 100%
    public static final String PREF_POPUP_ON_DATA = "com.dalnonix.dashdow.telegram.popup.SHOW_POPUP_ON_DATA"; // true
    public static final String PREF_BADGE = "com.dalnonix.dashdow.telegram.BADGE"; // true
    public static final String PREF_UNLOCK = "com.dalnonix.dashdow.telegram.popup.UNLOCK"; // true
    public static final String PREF_LOCKSCREEN = "com.dalnonix.dashdow.telegram.LOCKSCREEN"; // true
    public static final String PREF_SNAP = "com.dalnonix.dashdow.telegram.SNAP";

    /**
     * These are passed as the fallback argument to the preference getters. VALUE_ACTIVE has no
     * matching key in this class, and several keys above have no fallback here.
     */
    public static final boolean VALUE_LOCKSCREEN = true;
    public static final float VALUE_ALPHA = 1f;
    public static final boolean VALUE_POPUP_ON_DATA = true;
    public static final boolean VALUE_BADGE = true;
    public static final boolean VALUE_UNLOCK = true;
    public static final boolean VALUE_ACTIVE = true;
}
