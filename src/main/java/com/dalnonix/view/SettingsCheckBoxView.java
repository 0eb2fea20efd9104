package com.dalnonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

/**
 * A settings row with its label (android:text) and a check. A tap toggles the check, unless the
 * row has a click listener of its own, which then decides what the tap does.
 */
public class SettingsCheckBoxView extends CheckBox {

    private OnCheckedChangeListener listener;

    public SettingsCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(getPaddingLeft() + padding, padding, padding, padding);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * @param notify true calls the OnCheckedChangeListener, even when the state stays the same
     */
    public void setChecked(boolean checked, boolean notify) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        if (notify && listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        if (!hasOnClickListeners()) super.toggle();
    }
}
