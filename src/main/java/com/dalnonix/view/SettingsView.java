package com.dalnonix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A tappable settings row showing its label (android:text).
 */
public class SettingsView extends TypefaceTextView {

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setClickable(true);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        setTextColor(theme.getColorStateList(0));
        theme.recycle();
    }

    /** The label of a row that holds more than its text: not tappable, without the row's id. */
    static SettingsView label(Context context, AttributeSet attrs) {
        SettingsView label = new SettingsView(context, attrs);
        label.setId(NO_ID);
        label.setClickable(false);
        return label;
    }
}
