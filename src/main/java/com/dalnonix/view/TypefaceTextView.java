/*
 * A TextView that replaces the typeface from its attributes with the one TypefaceUtils returns for
 * "roboto-medium", shared by subclasses such as SettingsView.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnonix.utils.TypefaceUtils;

/**
 * TextView in the app's font.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceUtils.get(context, "roboto-medium"));
    }
}
