/*
 * Builds a vertical settings row: a non-tappable label made from the same XML attributes, then a
 * horizontal strip of square swatches, one per entry of COLORS in order. A tap on a swatch calls
 * setColor with fromUser true, which only hands the colour to the listener; the view stores no
 * current colour and draws no selection.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A settings row with its label (android:text) and a few colours to pick from.
 */
public class SettingsColorView extends LinearLayout {

    /**
     * Swatch order follows this array, so the swatch at child index 1 of the strip reports the
     * second value.
     */
    private static final int[] COLORS = {0xFF1A5A85, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFF424242};

    public interface OnColorChangedListener {
        void onColorChanged(int color, boolean fromUser);
    }

    /**
     * Null until set, and while null setColor does nothing.
     */
    private OnColorChangedListener listener;

    public SettingsColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(SettingsView.label(context, attrs));
        LinearLayout swatches = new LinearLayout(context);
        // 40dp in pixels, e.g. 80 at density 2, used as both width and height; margins are a
        // quarter of it, 20 px on the left and bottom.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(color, true);
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 4, 0, 0, size / 4);
            swatches.addView(swatch, lp);
        }
        addView(swatches);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color, boolean fromUser) {
        if (listener != null) listener.onColorChanged(color, fromUser);
    }
}
