/*
 * Loads a typeface from the assets by name and keeps it in a static map, so later calls with the
 * same name return the same object.
 */
package com.dalnonix.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets/fonts/NAME.ttf, each loaded once.
 */
public class TypefaceUtils {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        if (typeface == null) {
            // Example: the name Roboto reads fonts/Roboto.ttf.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            cache.put(name, typeface);
        }
        return typeface;
    }
}
