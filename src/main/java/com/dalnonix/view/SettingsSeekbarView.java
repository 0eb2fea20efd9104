/*
 * Stacks a non-tappable label, built from the same XML attributes, above a SeekBar it creates, and
 * passes max, progress and the change listener straight to that bar. The label is child 0 and the
 * bar child 1, the order callers use to reach the bar.
 */
package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A slider under its label (android:text).
 */
public class SettingsSeekbarView extends LinearLayout {

    private final SeekBar seekBar;

    public SettingsSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(SettingsView.label(context, attrs));
        seekBar = new SeekBar(context);
        addView(seekBar);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
