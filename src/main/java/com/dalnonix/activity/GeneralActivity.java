/*
 * Colours an activity's bars from resource ids: the action bar's title and background, and the
 * status bar's colour.
 */
package com.dalnonix.activity;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * Activity whose action bar and status bar take the app's colours.
 */
@SuppressWarnings("deprecation")
public class GeneralActivity extends FragmentActivity {

    public void setActionBar(int titleRes, int colorRes) {
        ActionBar actionBar = getActionBar();
        // With no action bar, nothing is changed.
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
        }
    }

    public void setStatusBar(int colorRes) {
        // setStatusBarColor exists only from Lollipop on; older releases are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }
}
