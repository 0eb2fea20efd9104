package com.dalnonix.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in its default shared preferences. Each getter falls back to the given
 * default or resource while the key was never saved.
 */
@SuppressWarnings("deprecation")
public class Preferences {

    private final Context context;
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void save(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void save(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public boolean getBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /** The stored size in pixels, else the dimension's pixel size. */
    public int getDimension(String key, int dimenRes) {
        return prefs.contains(key) ? prefs.getInt(key, 0) : context.getResources().getDimensionPixelSize(dimenRes);
    }

    /** The stored size in sp, else the dimension divided by the density, as AbstractStyle does. */
    public int getFontSize(String key, int dimenRes) {
        return prefs.contains(key) ? prefs.getInt(key, 0)
                : (int) (context.getResources().getDimension(dimenRes) / context.getResources().getDisplayMetrics().density);
    }

    public int getColor(String key, int colorRes) {
        return prefs.contains(key) ? prefs.getInt(key, 0) : context.getResources().getColor(colorRes);
    }
}
